/*
 * Holds a string value either in memory as a BufferString or, once moved out, as a reference to
 * bytes in a key-value store. The stored bytes sit under a key built from this instance's id.
 * Every accessor branches on whether refValue is set: size, length, value reads and release use
 * the in-memory buffer while it is null and the stored reference afterwards. toKVStore moves the
 * value out at most once, and only when its length reaches the platform disk swap threshold.
 */
package kd.bos.xcache.server.store.data.string;

import com.google.common.primitives.Longs;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.basic.RefStoreValue;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.kv.Persistable;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * A string cache value
 */
public class StringCache extends CacheObject<BufferString> implements Persistable<Boolean> {
    /**
     * Fixed per-instance overhead; memSize adds the size of whichever form currently holds the
     * value.
     */
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(StringCache.class);

    private BufferString value;
    private RefStoreValue refValue = null;

    protected static final AtomicLong idGenerator = new AtomicLong(0);
    /**
     * Ids are unique among instances in this JVM because the counter is static and atomically
     * incremented, so the first instance gets 1; toKVStore turns the id into an 8-byte big-endian
     * store key.
     */
    protected final long id = idGenerator.incrementAndGet();

    public long getId() {
        return id;
    }

    public static StringCache of(final BufferString bufferString) {
        return new StringCache(bufferString);
    }

    private StringCache(final BufferString value) {
        this.value = value;
    }

    @Override
    public BufferString getValue() {
        if (refValue == null) {
            return value;
        }
        // In stored form each call reads the bytes back from the store and wraps them in a new
        // BufferString; a null read yields null.
        final byte[] values = refValue.getValue();
        return values == null ? null : BufferString.wrap(refValue.getValue());
    }

    @Override
    public int memSize() {
        return OBJECT_MEMORY + (refValue == null ? value.memSize() : refValue.memSize());
    }

    @Override
    public String type() {
        return "string";
    }

    @Override
    public long length() {
        return refValue == null ? value.length() : refValue.getValueSize();
    }

    @Override
    public void release() {
        if (refValue == null) {
            value.release();
        } else {
            refValue.delete();
        }
    }

    @Override
    public Boolean toKVStore(final PersistableContext context) {
        if (refValue != null) {
            return false; // Don't double store
        }
        // Short values stay in memory: with a threshold of 1024, a 1000-long value returns false
        // and nothing is written.
        if (value.length() < ServerPlatform.diskSwapSizeThreshold()) {
            return false;
        }

        // Persist value
        final byte[] valueBytes = context.getBufferStringSerializer().encode(value);
        final byte[] storeKey = Longs.toByteArray(getId());
        this.refValue = RefStoreValue.store(context.getKVStore(), storeKey, valueBytes);
        // After this, value is null and refValue is set, so every other method switches to the
        // stored branch; a second call returns false at the first check.
        this.value.release();
        this.value = null;
        return true;
    }

    @Override
    public boolean hasValuePersisted() {
        return refValue != null;
    }
}
