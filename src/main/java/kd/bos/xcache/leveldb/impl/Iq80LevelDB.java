/*
 * Adapts the project's LevelDB interface to one engine DbImpl, which it owns and closes. Reads,
 * writes and iteration pass straight through, and the ReadOptions and WriteOptions overloads
 * ignore their options. Write batches must come from createWriteBatch, since write casts them back
 * to the private wrapper to reach the engine batch and closes the batch afterwards.
 */
package kd.bos.xcache.leveldb.impl;

import java.util.Map;

import kd.bos.xcache.leveldb.DBException;
import kd.bos.xcache.leveldb.DBIterator;
import kd.bos.xcache.leveldb.LevelDB;
import kd.bos.xcache.leveldb.ReadOptions;
import kd.bos.xcache.leveldb.Snapshot;
import kd.bos.xcache.leveldb.WriteBatch;
import kd.bos.xcache.leveldb.WriteOptions;

import org.iq80.leveldb.impl.DbImpl;
import org.iq80.leveldb.impl.SeekingIteratorAdapter;
import org.iq80.leveldb.impl.WriteBatchImpl;
import org.iq80.leveldb.util.Slice;
import org.iq80.leveldb.util.Slices;

/**
 * LevelDB over the engine's DbImpl. Engine DBExceptions are rethrown as the project's DBException.
 */
class Iq80LevelDB
        implements LevelDB
{
    // The engine has 7 levels; compactRange(level, ...) compacts level into level + 1.
    private static final int LAST_COMPACTED_LEVEL = 5;

    private final DbImpl db;

    Iq80LevelDB(DbImpl db)
    {
        this.db = db;
    }

    @Override
    public void compact(byte[] begin, byte[] end)
    {
        // The engine's compactRange(byte[], byte[]) is not implemented in 0.12, so the memtable is
        // flushed and each level compacted over the range by hand.
        try {
            // A null end means up to the last key present; an empty database has none, so there is
            // nothing to compact.
            byte[] last = end != null ? end : lastKey();
            if (last == null) {
                return;
            }
            // A null begin means from the start, since the empty slice sorts before every key.
            Slice from = begin == null ? Slices.EMPTY_SLICE : Slices.wrappedBuffer(begin);
            Slice to = Slices.wrappedBuffer(last);
            // Flush first so entries still in the memtable reach level-0 files and fall inside the
            // compaction.
            db.flushMemTable();
            // Levels 0 through 5 in turn, so data pushed down from one level is compacted again at
            // the next.
            for (int level = 0; level <= LAST_COMPACTED_LEVEL; level++) {
                db.compactRange(level, from, to);
            }
        } catch (org.iq80.leveldb.DBException e) {
            // Engine failures during flush or compaction surface as the project's DBException.
            throw new DBException(e);
        }
    }

    // A forward scan, since the engine's seekToLast is not implemented in 0.12.
    private byte[] lastKey()
    {
        // Reads every entry to reach the largest key, so cost grows with the size of the database;
        // returns null when it is empty, and try-with-resources closes the iterator.
        try (SeekingIteratorAdapter iterator = db.iterator()) {
            byte[] last = null;
            while (iterator.hasNext()) {
                last = iterator.next().getKey();
            }
            return last;
        }
    }

    @Override
    public byte[] get(byte[] key)
            throws DBException
    {
        try {
            return db.get(key);
        } catch (org.iq80.leveldb.DBException e) {
            throw new DBException(e);
        }
    }

    @Override
    public byte[] get(byte[] key, ReadOptions options)
            throws DBException
    {
        return get(key);
    }

    @Override
    public DBIterator iterator()
    {
        // Callers must close the returned iterator to release the engine iterator; engine
        // exceptions raised while iterating pass through unwrapped.
        SeekingIteratorAdapter iterator = db.iterator();
        return new DBIterator()
        {
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public Map.Entry<byte[], byte[]> next()
            {
                return iterator.next();
            }

            @Override
            public void close()
            {
                iterator.close();
            }
        };
    }

    @Override
    public DBIterator iterator(ReadOptions options)
    {
        return iterator();
    }

    @Override
    public void put(byte[] key, byte[] value)
            throws DBException
    {
        try {
            db.put(key, value);
        } catch (org.iq80.leveldb.DBException e) {
            throw new DBException(e);
        }
    }

    @Override
    public void delete(byte[] key)
            throws DBException
    {
        try {
            db.delete(key);
        } catch (org.iq80.leveldb.DBException e) {
            throw new DBException(e);
        }
    }

    @Override
    public void write(WriteBatch updates)
            throws DBException
    {
        // The cast throws ClassCastException for a batch not made by createWriteBatch;
        // try-with-resources closes the batch whether or not the write succeeds.
        try (Iq80WriteBatch batch = (Iq80WriteBatch) updates) {
            db.write(batch.batch);
        } catch (org.iq80.leveldb.DBException e) {
            throw new DBException(e);
        }
    }

    @Override
    public WriteBatch createWriteBatch()
    {
        // Wraps the engine's batch; the cast relies on the engine returning its WriteBatchImpl.
        return new Iq80WriteBatch((WriteBatchImpl) db.createWriteBatch());
    }

    // The WriteOptions overloads write with the engine's defaults, which ask for no snapshot.
    @Override
    public Snapshot put(byte[] key, byte[] value, WriteOptions options)
            throws DBException
    {
        put(key, value);
        // Always null: none of these overloads returns a snapshot.
        return null;
    }

    @Override
    public Snapshot delete(byte[] key, WriteOptions options)
            throws DBException
    {
        delete(key);
        return null;
    }

    @Override
    public Snapshot write(WriteBatch updates, WriteOptions options)
            throws DBException
    {
        write(updates);
        return null;
    }

    @Override
    public Snapshot getSnapshot()
    {
        // Built from a method reference, so closing the returned Snapshot closes the engine
        // snapshot taken here.
        return db.getSnapshot()::close;
    }

    @Override
    public String getProperty(String s)
    {
        return db.getProperty(s);
    }

    @Override
    public void close()
    {
        db.close();
    }

    /**
     * Holds the engine batch so write can reach it; put and delete return this for chaining, and
     * nothing is applied until the batch is written.
     */
    private static final class Iq80WriteBatch
            implements WriteBatch
    {
        private final WriteBatchImpl batch;

        Iq80WriteBatch(WriteBatchImpl batch)
        {
            this.batch = batch;
        }

        @Override
        public WriteBatch put(byte[] key, byte[] value)
        {
            batch.put(key, value);
            return this;
        }

        @Override
        public WriteBatch delete(byte[] key)
        {
            batch.delete(key);
            return this;
        }

        @Override
        public void close()
        {
            batch.close();
        }
    }
}
