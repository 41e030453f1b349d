package kd.bos.xcache.leveldb;

import java.io.Closeable;
import java.util.Map;

/**
 * Iterable and Closeable, so a database can be walked with for-each and closed with
 * try-with-resources.
 */
public interface LevelDB extends Iterable<Map.Entry<byte[], byte[]>>, Closeable {
	/**
	 * Compact the underlying storage for the key range [*begin,*end].
	 * In particular, deleted and overwritten versions are discarded,
	 * and the data is rearranged to reduce the cost of operations
	 * needed to access the data.  This operation should typically only
	 * be invoked by users who understand the underlying implementation.
	 *
	 * begin==nil is treated as a key before all keys in the database.
	 * end==nil is treated as a key after all keys in the database.
	 * Therefore the following call will compact the entire database:
	 *    db->CompactRange(nil, nil);
	 */
	void compact(byte[] begin, byte[] end);

	byte[] get(byte[] key)
			throws DBException;

	byte[] get(byte[] key, ReadOptions options)
			throws DBException;

	DBIterator iterator();

	DBIterator iterator(ReadOptions options);

	void put(byte[] key, byte[] value)
			throws DBException;

	void delete(byte[] key)
			throws DBException;

	/**
	 * Apply the specified updates to the database
	 * atomically. The WriteBatch will be closed and can't be used anymore.
	 */
	void write(WriteBatch updates) throws DBException;

	/**
	 * Fill the batch and then pass it to write. After write it is closed and must not be reused.
	 */
	WriteBatch createWriteBatch();

	/**
	 * The write overloads that take WriteOptions return a Snapshot. Under the Snapshot contract
	 * the caller has to close it.
	 */
	Snapshot put(byte[] key, byte[] value, WriteOptions options)
			throws DBException;

	Snapshot delete(byte[] key, WriteOptions options)
			throws DBException;

	Snapshot write(WriteBatch updates, WriteOptions options) throws DBException;

	/**
	 * The caller must close the returned snapshot once it is no longer needed.
	 */
	Snapshot getSnapshot();

	String getProperty(String s);
}
