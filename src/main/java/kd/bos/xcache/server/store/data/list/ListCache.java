/*
 * Wraps a ListData as a cache object of type "list". Length, release, persistence and the
 * persisted flag pass straight to the data. Its memory size is the object's own size plus the
 * data's current figure.
 */
package kd.bos.xcache.server.store.data.list;

import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.kv.Persistable;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * ListCache
 *
 */
public class ListCache extends CacheObject<ListData> implements Persistable<ListCache> {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(ListCache.class);

    public ListCache(ListData value) {
        this.value = value;
    }

    @Override
    public int memSize() {
        return OBJECT_MEMORY + value.memSize();
    }

    @Override
    public ListData getValue() {
        return this.value;
    }

    @Override
    public String type() {
        return "list";
    }

    @Override
    public long length() {
        return value.size();
    }

    @Override
    public void release() {
        this.value.release();
    }

    /**
     * Assigned only by the constructor, even though it is declared after the methods.
     */
    private ListData value;

    @Override
    public ListCache toKVStore(PersistableContext persistableContext) {
        // The list is persisted in place, and this wrapper is returned unchanged.
        this.value.toKVStore(persistableContext);
        return this;
    }

    @Override
    public boolean hasValuePersisted() {
        return this.value.hasValuePersisted();
    }
}
