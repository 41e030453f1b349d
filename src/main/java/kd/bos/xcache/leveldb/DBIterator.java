package kd.bos.xcache.leveldb;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks the entries forward in key order; close it when done.
 */
public interface DBIterator extends Iterator<Map.Entry<byte[], byte[]>>, Closeable {
}
