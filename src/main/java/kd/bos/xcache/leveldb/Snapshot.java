package kd.bos.xcache.leveldb;

import java.io.Closeable;

/**
 * A consistent snapshot of the state of the database.  The caller is responsible for calling
 * {@code close()} as soon as the pointer is no longer needed.
 * <p/>
 * The caller is also responsible for releasing the referenced resources.
 */
public interface Snapshot extends Closeable {
}
