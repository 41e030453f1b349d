/*
 * Keeps a hash as a HashMap from field Key to StringCache, wrapping each incoming BufferString
 * with StringCache.of. A memory counter starts at the object's own size and changes on every add,
 * replace and removal, so memSize never has to walk the map. The put methods mark the data for
 * persistence. toKVStore then persists each entry, subtracts the memory each entry gave up, and
 * clears the mark.
 */
package kd.bos.xcache.server.store.data.hash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kd.bos.xcache.server.cmd.model.param.FieldAndValue;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.data.string.StringCache;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * HashData
 * 
 * { field: value }
 *
 */
public class HashDataImpl implements HashData {

    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(HashDataImpl.class);

    private Map<Key, StringCache> delegate = new HashMap<>();

    /**
     * Once toKVStore sets this, nothing in this class clears it.
     */
    private boolean hasValuePersisted = false; // 是否有value被持久化过
    /**
     * Starts true, so the first toKVStore call walks the map even before any put.
     */
    private boolean needPersisted = true; // 是否需要持久化，内部存在改变数据的方法

    HashDataImpl() {
    }

    @Override
    public BufferString get(Key field) {
        StringCache find = delegate.get(field);
        return find == null ? null : find.getValue();
    }

    @Override
    public boolean exists(Key field) {
        return delegate.containsKey(field);
    }

    @Override
    public long size() {
        return delegate.size();
    }

    @Override
    public boolean put(Key field, BufferString value) {
        this.needPersisted = true;
        return doPut(field, value);
    }

    private boolean doPut(Key field, BufferString value) {
        StringCache cache = StringCache.of(value);
        // The put comes before the memory update so that the previous value is known. On a replace
        // the field and the new value are added, then the field and the old value are taken off.
        // For example, field 10, new 30 and old 20 give +40 then -30, a net +10.
        StringCache previous = delegate.put(field, cache);
        this.increaseMemory(field.memSize() + cache.memSize());
        if (null != previous) {
            this.decreaseMemory(field.memSize() + previous.memSize());
            previous.release();
        }
        // Returns true only when the field was new; the bulk put sums these results into a count.
        return null == previous;
    }

    private static AtomicIntegerFieldUpdater<HashDataImpl> memoryUpdater =
            AtomicIntegerFieldUpdater.newUpdater(HashDataImpl.class, "memory");
    /**
     * Changed only through memoryUpdater's atomic adds; memSize returns it directly.
     */
    protected volatile int memory = OBJECT_MEMORY;

    private void increaseMemory(int value) {
        memoryUpdater.addAndGet(this, value);
    }

    private void decreaseMemory(int value) {
        memoryUpdater.addAndGet(this, -value);
    }

    @Override
    public long put(List<FieldAndValue> values) {
        this.needPersisted = true;
        long ret = 0;
        for (FieldAndValue each : values) {
            // A replaced field still stores its value but adds 0 to the count.
            ret += (doPut(each.getField(), each.getValue()) ? 1 : 0);
        }
        return ret;
    }

    @Override
    public List<BufferString> get(List<Key> fields) {
        List<BufferString> result = new ArrayList<>(fields.size());
        for (Key field : fields) {
            StringCache v = delegate.get(field);
            // A missing field gives null in its position, so the result has one slot for every
            // requested field, duplicates included.
            result.add(v == null ? null : v.getValue());
        }
        return result;
    }

    @Override
    public Set<Key> fields() {
        // Returns a copy, so callers can change it without touching the map.
        Set<Key> result = new HashSet<>();
        result.addAll(this.delegate.keySet());
        return result;
    }

    @Override
    public long remove(List<Key> fields) {
        long result = 0;
        for (Key each : fields) {
            // Absent fields add 0, so the result counts only fields that were actually removed.
            result += (doRemove(each) != null ? 1 : 0);
        }
        return result;
    }

    private StringCache doRemove(Key field) {
        StringCache previous = delegate.remove(field);
        if (null != previous) {
            this.decreaseMemory(field.memSize() + previous.memSize());
            previous.release();
        }
        return previous;
    }

    @Override
    public int memSize() {
        return this.memory;
    }

    @Override
    public void release() {
        // The key set is copied first because doRemove changes the map; removing while iterating
        // the live key set would throw ConcurrentModificationException.
        Set<Key> keys = new HashSet<>(this.delegate.keySet());
        for (Key field : keys) {
            doRemove(field);
        }
    }

    @Override
    public HashData toKVStore(PersistableContext context) {
        // Nothing has been put since the last run, so the walk is skipped.
        if (!this.needPersisted) {
            return this;
        }
        int decrease = 0;
        for (Map.Entry<Key, StringCache> each : delegate.entrySet()) {
            StringCache cache = each.getValue();
            int previousMemory = cache.memSize();
            // memSize is read before and after the call, and the drop is taken off the counter.
            // For example, 120 before and 40 after subtracts 80.
            boolean doPersisted = cache.toKVStore(context);
            if (doPersisted) {
                if (!this.hasValuePersisted) {
                    this.hasValuePersisted |= cache.hasValuePersisted();
                }
                // 记录移动差值
                decrease += previousMemory - cache.memSize();
            }
        }
        if (decrease != 0) {
            this.decreaseMemory(decrease);
        }
        this.needPersisted = false;
        return this;
    }

    @Override
    public boolean hasValuePersisted() {
        return this.hasValuePersisted;
    }
}
