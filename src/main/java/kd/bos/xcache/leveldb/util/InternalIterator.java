/*
 * Fixes the seeking iterator's types to internal keys and slice values.
 */
package kd.bos.xcache.leveldb.util;

import kd.bos.xcache.leveldb.impl.InternalKey;
import kd.bos.xcache.leveldb.impl.SeekingIterator;

public interface InternalIterator
        extends SeekingIterator<InternalKey, Slice>
{
}
