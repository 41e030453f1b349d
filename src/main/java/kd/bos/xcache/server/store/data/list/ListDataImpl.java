/*
 * Keeps a list as a LinkedList of StringCache, each wrapping a BufferString that was passed in.
 * get, set and range share calculateIndex, which turns negative indexes into positions counted
 * from the end. A memory counter starts at the object's own size and changes on every add, replace
 * and removal. set, addLast and the insert methods mark the list for persistence, and toKVStore
 * then persists it entry by entry.
 */
package kd.bos.xcache.server.store.data.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.string.StringCache;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * ListData
 *
 */
public class ListDataImpl implements ListData {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(ListDataImpl.class);
    /**
     * A temporary list with more elements than this is built as a LinkedList; a smaller one is a
     * presized ArrayList.
     */
    public static final int ARRAY_SIZE_THRESHOLD = 64;
    private List<StringCache> delegate = new LinkedList<>();

    private boolean hasValuePersisted = false; // 是否有value被持久化过
    /**
     * Starts false, so toKVStore does nothing until set, addLast or an insert has run.
     */
    private boolean needPersisted = false; // 是否需要持久化

    ListDataImpl() {
    }

    @Override
    public long size() {
        return delegate.size();
    }

    @Override
    public BufferString get(long index) {
        int size = delegate.size();
        long calculatedIndex = calculateIndex(index, size);
        // An out-of-range read gives null instead of throwing, unlike set.
        if (calculatedIndex < 0 || calculatedIndex >= size) {
            return null;
        }
        StringCache target = delegate.get((int)calculatedIndex);
        return target == null ? null : target.getValue();
    }

    private static long calculateIndex(long index, long size) {
        // For example, index -1 on a list of 3 gives 2, while -4 gives -1, which callers reject as
        // out of range.
        return index >= 0 ? index : index + size;
    }

    @Override
    public void set(long index, BufferString value) throws IndexOutOfBoundsException {
        this.needPersisted = true;
        int size = delegate.size();
        long calculatedIndex = calculateIndex(index, size);
        if (calculatedIndex < 0 || calculatedIndex >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMsg(index, size));
        }
        StringCache cache = StringCache.of(value);
        StringCache oldCache = delegate.set((int)calculatedIndex, cache);
        // The old element's memory is taken off by release before the new element's is added.
        release(oldCache);
        this.increaseMemory(cache.memSize());
    }

    private String outOfBoundsMsg(long index, long size) {
        return String.format("index: %s, size: %s", index, size);
    }

    @Override
    public void addLast(List<BufferString> values) {
        this.needPersisted = true;
        final List<StringCache> caches;
        // The caches are collected first so that their sizes can be summed after the single
        // addAll.
        if (values.size() > ARRAY_SIZE_THRESHOLD) {
            caches = new LinkedList<StringCache>();
        } else {
            caches = new ArrayList<StringCache>(values.size());
        }
        for (BufferString each : values) {
            caches.add(StringCache.of(each));
        }
        delegate.addAll(caches);
        int increasedMemory = caches.stream().mapToInt(StringCache::memSize).sum();
        this.increaseMemory(increasedMemory);
    }

    @Override
    public boolean insertAfter(BufferString pivot, BufferString value) {
        this.needPersisted = true;
        return insert(pivot, value, true);
    }

    @Override
    public boolean insertBefore(BufferString pivot, BufferString value) {
        this.needPersisted = true;
        return insert(pivot, value, false);
    }

    @Override
    public List<BufferString> range(long start, long stop) {
        int size = delegate.size();
        // Both ends are normalised, then clamped to the list. For example, size 5 with range(-2,
        // 10) gives start 3 and stop 4, so two elements are returned. range(0, -1) returns the
        // whole list, and on an empty list it returns nothing.
        start = calculateIndex(start, size);
        stop = calculateIndex(stop, size);
        start = start < 0 ? 0 : start;
        stop = stop > size - 1 ? size - 1 : stop;
        if (start > stop) {
            return Collections.emptyList();
        }
        long count = stop - start + 1;
        final List<BufferString> result;
        if (count > ARRAY_SIZE_THRESHOLD) {
            result = new LinkedList<>();
        } else {
            result = new ArrayList<>((int) count);
        }
        // The iterator is opened at start, so the LinkedList is walked once instead of indexed for
        // each element.
        ListIterator<StringCache> iterator = delegate.listIterator((int)start);
        while (count-- > 0) {
            result.add(iterator.next().getValue());
        }
        return result;
    }

    @Override
    public int remove(BufferString value) {
        // Passing the size as the limit removes every matching element.
        return remove(delegate.listIterator(), value, delegate.size());
    }

    @Override
    public int removeFromFirst(BufferString value, long count) {
        return remove(delegate.listIterator(), value, count);
    }

    @Override
    public int removeFromLast(BufferString value, long count) {
        // The iterator is opened past the last element and wrapped so that next moves backwards.
        // This lets the shared remove scan from the end.
        return remove(reverse(delegate.listIterator(delegate.size())), value, count);
    }

    @Override
    public int memSize() {
        return this.memory;
    }

    @Override
    public void release() {
        // Removing through the iterator avoids ConcurrentModificationException while each cache is
        // released and its size taken off.
        Iterator<StringCache> iterator = delegate.listIterator();
        while (iterator.hasNext()) {
            StringCache cache = iterator.next();
            iterator.remove();
            release(cache);
        }
    }

    private boolean insert(BufferString pivot, BufferString value, boolean after) {
        ListIterator<StringCache> iterator = delegate.listIterator();
        boolean found = false;
        StringCache newCache = StringCache.of(value);
        while (iterator.hasNext()) {
            StringCache cache = iterator.next();
            BufferString each = cache.getValue();
            // Only the first element equal to the pivot is used.
            if (!each.equals(pivot)) {
                continue;
            }
            if (after) {
                // iterator.add places the value right after the pivot just returned, so [a, b, c]
                // with pivot b becomes [a, b, x, c].
                iterator.add(newCache);
            } else {
                // previousIndex is the pivot's index, so adding there pushes the pivot one place
                // right: [a, b, c] becomes [a, x, b, c]. The loop breaks at once, so the iterator
                // is not used again after this change to the list.
                delegate.add(iterator.previousIndex(), newCache);
            }
            this.increaseMemory(newCache.memSize());
            found = true;
            break;
        }
        // pivot用完即release；未插入时新建的cache也需release
        pivot.release();
        if (!found) {
            newCache.release();
        }
        return found;
    }

    private static <E> Iterator<E> reverse(ListIterator<E> iterator) {
        return new DescendingIterator<>(iterator);
    }

    @Override
    public ListData toKVStore(PersistableContext context) {
        if (!this.needPersisted) {
            return this;
        }
        int decrease = 0;
        for (StringCache each : delegate) {
            // Uses the same accounting as HashDataImpl: the drop in memSize of each persisted
            // entry is summed and subtracted once.
            int previousMemory = each.memSize();
            boolean doPersisted = each.toKVStore(context);
            if (doPersisted) {
                if (!hasValuePersisted) {
                    hasValuePersisted |= each.hasValuePersisted();
                }
                // 记录移动差值
                decrease += previousMemory - each.memSize();
            }
        }
        if (decrease != 0) {
            this.decreaseMemory(decrease);
        }
        // Cleared even when no entry was persisted; only a later set, addLast or insert sets it
        // again.
        this.needPersisted = false;
        return this;
    }

    @Override
    public boolean hasValuePersisted() {
        return this.hasValuePersisted;
    }

    /**
     * Adapts a ListIterator into an Iterator that moves toward the start. Its remove deletes the
     * element last returned by previous.
     */
    private static class DescendingIterator<E> implements Iterator<E> {
        private final ListIterator<E> itr;
        public DescendingIterator(ListIterator<E> itr) {
            this.itr = itr;
        }
        @Override
        public boolean hasNext() {
            return itr.hasPrevious();
        }
        @Override
        public E next() {
            return itr.previous();
        }
        @Override
        public void remove() {
            itr.remove();
        }
    }

    private int remove(Iterator<StringCache> iterator, BufferString value, long count) {
        int removedCount = 0;
        // Stops after count matches or at the end of the list; a count of 0 or less removes
        // nothing.
        while (removedCount < count && iterator.hasNext()) {
            StringCache each = iterator.next();
            if (each.getValue().equals(value)) {
                iterator.remove();
                ++removedCount;
                release(each);
            }
        }
        // The value argument is released whether or not anything matched.
        value.release();
        return removedCount;
    }

    private static AtomicIntegerFieldUpdater<ListDataImpl> memoryUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ListDataImpl.class, "memory");
    protected volatile int memory = OBJECT_MEMORY;

    private void increaseMemory(int value) {
        memoryUpdater.addAndGet(this, value);
    }

    private void decreaseMemory(int value) {
        memoryUpdater.addAndGet(this, -value);
    }

    /**
     * Every element that leaves the list goes through here, so lowering the counter and releasing
     * the cache always happen together.
     */
    private void release(StringCache value) {
        this.decreaseMemory(value.memSize());
        value.release();
    }
}
