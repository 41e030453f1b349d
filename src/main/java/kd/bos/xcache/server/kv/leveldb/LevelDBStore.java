/*
 * Wraps one LevelDB database in a directory as a KVStore. Reads, writes and deletes take the
 * shared side of a read-write lock. flushAll and close take the exclusive side, because they close
 * the database and destroy its files, and flushAll then reopens a fresh database. Deletes also
 * feed a DiskCleanTrigger, and when it reports enough deleted bytes, the reported key range is
 * compacted.
 */
package kd.bos.xcache.server.kv.leveldb;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kd.bos.xcache.leveldb.LevelDB;
import kd.bos.xcache.leveldb.Options;
import kd.bos.xcache.leveldb.impl.LevelDBFactory;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.kv.KVStore;
import kd.bos.xcache.server.kv.KVStoreCallBack;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelDBStore implements KVStore {
    private static final Logger logger = LoggerFactory.getLogger(LevelDBStore.class);
    private final Path baseDir;
    private final KVStoreCallBack initConsumer;
    /**
     * Volatile because flushAll replaces it; normal operations only touch it while holding the
     * read lock.
     */
    private volatile LevelDB levelDb;
    /**
     * The read lock lets normal operations run at the same time, while the write lock shuts them
     * out during a close or a swap of the database.
     */
    private final ReadWriteLock dbLock = new ReentrantReadWriteLock();
    private final String name;
    private final DiskCleanTrigger diskCleanTrigger;

    public static LevelDBStore open(Path baseDir, String name, KVStoreCallBack initConsumer){
        return new LevelDBStore(baseDir, name, initConsumer);
    }

    private LevelDBStore(Path baseDir, String name, KVStoreCallBack initConsumer) {
        this.baseDir = baseDir;
        this.name = name;
        this.initConsumer = initConsumer;
        this.diskCleanTrigger = new DiskCleanTrigger(
                ServerPlatform.diskCleanupDeletedSizeThreshold(),
                ByteKeyUtils::compare);

        Lock wlock = dbLock.writeLock();
        wlock.lock();
        try {
            if (this.levelDb == null) {
                initDb();
            }
        } finally {
            wlock.unlock();
        }
    }

    private void initDb() {

        Options options = new Options();
        options.name(name);

        // 关闭校验和检验
        options.verifyChecksums(false);

        try {
            this.levelDb = LevelDBFactory.factory().open(baseDir.toFile(), options);
            // The callback runs only after the database has opened. A failure in either step is
            // rethrown as UnExceptedException.
            initConsumer.afterCreateSuccess(baseDir);
        } catch (Exception e) {
            throw new UnExceptedException(e, String.format("Error occurred when open leveldb[%s] store at %s , error: %s", name, baseDir, e.getMessage()));
        }
    }

    @Override
    public void put(byte[] key, byte[] value) {
        Lock rlock = dbLock.readLock();
        rlock.lock();
        try {
            this.levelDb.put(key, value);
        } finally {
            rlock.unlock();
        }
    }

    @Override
    public byte[] get(byte[] key) {
        Lock rlock = dbLock.readLock();
        rlock.lock();
        try {
            return this.levelDb.get(key);
        } finally {
            rlock.unlock();
        }
    }

    @Override
    public void delete(byte[] key, int valueSize) {
        Lock rlock = this.dbLock.readLock();
        rlock.lock();
        try {
            levelDb.delete(key);
        } finally {
            rlock.unlock();
        }

        // disk clean trigger
        Optional<Pair<byte[], byte[]>> keysInfo = diskCleanTrigger.delete(key, valueSize);
        // The trigger is consulted after the read lock is released. The compaction takes the lock
        // again, so it cannot overlap a flushAll or close.
        if (keysInfo.isPresent()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Delete size match limit, compact it for cleaning disk");
            }

            rlock = this.dbLock.readLock();
            rlock.lock();
            try {
                // The range runs from the smallest to the largest key deleted since the trigger's
                // last reset, ordered by unsigned byte comparison.
                levelDb.compact(keysInfo.get().getLeft(), keysInfo.get().getValue());
            } finally {
                rlock.unlock();
            }
        }
    }

    @Override
    public void flushAll() throws IOException{
        // Holding the write lock across both the close and the reopen means no operation sees a
        // closed database in between.
        Lock wlock = dbLock.writeLock();
        wlock.lock();
        try {
            closeAndCleanFiles();
            initDb();
        } finally {
            wlock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        Lock wlock = dbLock.writeLock();
        wlock.lock();
        try {
            closeAndCleanFiles();
        } finally {
            wlock.unlock();
        }
    }

    /**
     * destroy removes the database files from disk, so closing this store also discards all of its
     * data.
     */
    private void closeAndCleanFiles() throws IOException {
        this.levelDb.close();
        LevelDBFactory.factory().destroy(baseDir.toFile(), new Options());
    }
}
