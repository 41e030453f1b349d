/*
 * Holds a value by reference. store puts the bytes into a KVStore and keeps only the key, the
 * store and the byte length. getValue and delete go back to that store with the same key. The key
 * array is held as given and is not copied.
 */
package kd.bos.xcache.server.store.basic;

import kd.bos.xcache.server.kv.KVStore;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * 
 * 以引用方式存储的值
 *
 */
public final class RefStoreValue implements Computable {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(RefStoreValue.class);
    /**
     * value的key
     */
    private final byte[] key;
    /**
     * kvStore
     */
    private final KVStore kvStore;
    /**
     * value的长度
     */
    private final int valueSize;

    /**
     * Only value.length is kept after the put, so the value array itself is not retained.
     */
    public static RefStoreValue store(KVStore kvStore, byte[] key, byte[] value) {
        kvStore.put(key, value);
        return new RefStoreValue(kvStore, key, value.length);
    }

    public byte[] getValue() {
        return kvStore.get(key);
    }

    public void delete() {
        kvStore.delete(key, this.valueSize);
    }

    public RefStoreValue(KVStore kvStore, byte[] key, int valueSize) {
        this.key = key;
        this.kvStore = kvStore;
        this.valueSize = valueSize;
    }

    @Override
    public int memSize() {
        // The value bytes are left out because they live in the KVStore; their length is reported
        // by getValueSize.
        return OBJECT_MEMORY + key.length;
    }

    /**
     * @return the valueSize
     */
    public int getValueSize() {
        return valueSize;
    }
}
