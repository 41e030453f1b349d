/*
 * Holds an integer string value as a primitive long, so it weighs only its object size and has
 * nothing to release.
 */
package kd.bos.xcache.server.store.data.string;

import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * A string value that is a canonical 64-bit integer; it holds no buffer.
 */
public class NumberCache extends CacheObject<Long> {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(NumberCache.class);

    private long value;

    public NumberCache(Long value) {
        // The Long is unboxed, so a null argument throws NullPointerException.
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * INCR and the like change the value in place, so the key keeps its expiry.
     */
    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public int memSize() {
        return OBJECT_MEMORY;
    }

    @Override
    public String type() {
        return "string";
    }

    @Override
    public long length() {
        // Length of the decimal text, sign included: -42 gives 3.
        return Long.toString(value).length();
    }

    @Override
    public void release() {
    }
}
