/*
 * Batch of puts and deletes, each returning the batch for chaining.
 */
package kd.bos.xcache.leveldb;

import java.io.Closeable;

public interface WriteBatch extends Closeable {

  WriteBatch put(byte[] key, byte[] value);

  WriteBatch delete(byte[] key);
}
