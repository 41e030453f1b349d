package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Eviction node
 */
public interface EvictionNode<D> extends KeyNode {
    /**
     * Fetch origin node data
     *
     * @return origin data
     */
    D getData();

    /**
     * Is node in list
     *
     * @return true is in list
     */
    boolean isInList();
}
