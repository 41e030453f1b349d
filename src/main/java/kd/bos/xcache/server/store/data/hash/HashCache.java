/*
 * Wraps a HashData as a cache object of type "hash". Length, release, persistence and the
 * persisted flag are all forwarded to the data. Its memory size is its own object size plus
 * whatever the data reports at that moment, so it follows changes in the map.
 */
package kd.bos.xcache.server.store.data.hash;

import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.kv.Persistable;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * key(Field, Value)缓存对象
 *
 */
public class HashCache extends CacheObject<HashData> implements Persistable<HashCache> {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(HashCache.class);
    private HashData value;

    public HashCache(HashData value) {
        this.value = value;
    }

    @Override
    public int memSize() {
        return OBJECT_MEMORY + value.memSize();
    }

    @Override
    public HashData getValue() {
        return this.value;
    }

    @Override
    public String type() {
        return "hash";
    }

    @Override
    public long length() {
        return value.size();
    }

    @Override
    public void release() {
        this.value.release();
    }

    @Override
    public HashCache toKVStore(PersistableContext context) {
        // The data is persisted in place, so the same HashCache is returned rather than a new one.
        this.value.toKVStore(context);
        return this;
    }

    @Override
    public boolean hasValuePersisted() {
        return this.value.hasValuePersisted();
    }
}
