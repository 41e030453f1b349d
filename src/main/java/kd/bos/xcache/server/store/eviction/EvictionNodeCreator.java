package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Eviction node creator
 */
public interface EvictionNodeCreator<T extends EvictionNode<D>, D extends KeyNode> {
    /**
     * Create a eviction node
     *
     * @param data raw data
     * @return T extends EvictionNode
     */
    T create(D data);
}
