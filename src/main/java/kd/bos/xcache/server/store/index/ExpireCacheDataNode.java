/*
 * Ties a key, its value and an expire time in milliseconds into one object. Through its inherited
 * links it serves as a timer-wheel node, and it also serves as weighted cache data for eviction.
 */
package kd.bos.xcache.server.store.index;

import kd.bos.xcache.server.common.Releasable;
import kd.bos.xcache.server.store.basic.Computable;
import kd.bos.xcache.server.store.data.node.CacheData;
import kd.bos.xcache.server.store.data.node.DLinkListDataNode;
import kd.bos.xcache.server.store.timer.ExpireNode;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * One indexed entry: key, value and expire time. It is the node the timer wheel links, and the
 * data the eviction policy weighs.
 */
public class ExpireCacheDataNode<K extends Computable, V extends Computable & Releasable>
        extends DLinkListDataNode<ExpireNode> implements ExpireNode, CacheData {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(ExpireCacheDataNode.class);

    private final K key;
    private final V value;
    private long expireTime;

    ExpireCacheDataNode(K key, V value, long expireTime) {
        this.key = key;
        this.value = value;
        this.expireTime = expireTime;
    }

    public K getKey() {
        return this.key;
    }

    public V getValue() {
        return this.value;
    }

    @Override
    public long getExpireTime() {
        return this.expireTime;
    }

    /**
     * Changing the time does not move the node; call the wheel's reschedule afterwards, or the
     * node stays in the bucket chosen for the old time.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Read live, so weight changes reported through updateMemory match what delete subtracts.
     */
    @Override
    public int memSize() {
        return OBJECT_MEMORY + this.key.memSize() + this.value.memSize();
    }

    @Override
    public String keyInfo() {
        // Uses the key's toString, which for a Key is its UTF-8 text.
        return this.key.toString();
    }

    public void release() {
        // Only the value is released; the key is not touched.
        this.value.release();
    }
}
