/*
 * Named ordering over slices that can also derive a separator between two keys and a key's
 * successor.
 */
package kd.bos.xcache.leveldb.table;

import java.util.Comparator;

import kd.bos.xcache.leveldb.util.Slice;

public interface UserComparator
        extends Comparator<Slice>
{
    String name();

    Slice findShortestSeparator(Slice start, Slice limit);

    Slice findShortSuccessor(Slice key);
}
