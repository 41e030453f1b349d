/*
 * Stores a set as a cached value, delegating size, memory weight and release to its SetData.
 */
package kd.bos.xcache.server.store.data.set;

import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * SetCache
 *
 */
public class SetCache extends CacheObject<SetData> {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(SetCache.class);
    private final SetData value;

    public SetCache(SetData value) {
        this.value = value;
    }

    @Override
    public int memSize() {
        // The set's running total already includes every member, so this stays current without
        // walking the members.
        return OBJECT_MEMORY + value.memSize();
    }

    @Override
    public SetData getValue() {
        return this.value;
    }

    @Override
    public String type() {
        return "set";
    }

    @Override
    public long length() {
        // Counts members, not bytes.
        return value.size();
    }

    @Override
    public void release() {
        this.value.release();
    }
}
