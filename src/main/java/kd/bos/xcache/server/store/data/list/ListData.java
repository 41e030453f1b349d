/*
 * Contract for a list of BufferString values addressed by long index. It supports insertion next
 * to a pivot value, range reads, and removal of matching values from either end. It also covers
 * memory reporting, release and persistence. ListDataImpl treats negative indexes as counting from
 * the end.
 */
package kd.bos.xcache.server.store.data.list;

import java.util.List;

import kd.bos.xcache.server.common.Releasable;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.basic.Computable;
import kd.bos.xcache.server.store.kv.Persistable;

/**
 * ListData
 *
 */
public interface ListData extends Computable, Releasable, Persistable<ListData> {
    long size();

    BufferString get(long index);

    void set(long index, BufferString value) throws IndexOutOfBoundsException;

    void addLast(List<BufferString> values);

    boolean insertAfter(BufferString pivot, BufferString value);

    boolean insertBefore(BufferString pivot, BufferString value);

    List<BufferString> range(long start, long stop);

    int remove(BufferString value);

    int removeFromFirst(BufferString value, long count);

    int removeFromLast(BufferString value, long count);
}
