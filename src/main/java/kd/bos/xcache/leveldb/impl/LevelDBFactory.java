/*
 * One shared factory that builds engine options from the project's Options and opens the database
 * through the engine's factory. Only checksum verification is carried over and compression is
 * always off. Engine open failures are rethrown as the project's DBException.
 */
package kd.bos.xcache.leveldb.impl;

import java.io.File;
import java.io.IOException;

import kd.bos.xcache.leveldb.DBFactory;
import kd.bos.xcache.leveldb.LevelDB;
import kd.bos.xcache.leveldb.Options;

import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.impl.DbImpl;
import org.iq80.leveldb.impl.Iq80DBFactory;

/**
 * Opens databases with the pure Java engine org.iq80.leveldb.
 */
public final class LevelDBFactory
        implements DBFactory
{
    // The engine's own switch (JVM property leveldb.mmap), so Logs chooses as the engine does.
    public static final boolean USE_MMAP = Iq80DBFactory.USE_MMAP;

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final LevelDBFactory FACTORY = new LevelDBFactory();

    private LevelDBFactory()
    {
    }

    public static LevelDBFactory factory()
    {
        return FACTORY;
    }

    @Override
    public LevelDB open(File path, Options options)
            throws IOException
    {
        org.iq80.leveldb.Options engineOptions = new org.iq80.leveldb.Options()
                .verifyChecksums(options.verifyChecksums())
                .compressionType(CompressionType.NONE);
        try {
            // The engine hands back its DbImpl, which Iq80LevelDB needs for compaction.
            return new Iq80LevelDB((DbImpl) Iq80DBFactory.factory.open(path, engineOptions));
        } catch (org.iq80.leveldb.DBException e) {
            // Other IOExceptions from open propagate unchanged.
            throw new kd.bos.xcache.leveldb.DBException(e);
        }
    }

    @Override
    public void destroy(File path, Options options)
            throws IOException
    {
        // The engine ignores the options of destroy.
        Iq80DBFactory.factory.destroy(path, new org.iq80.leveldb.Options());
    }
}
