/*
 * Wraps a data node for JustEvictionPolicy without list links, forwarding keyInfo to the data and
 * always reporting that it is in a list.
 */
package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Just node
 */
public class JustEvictionNode<T extends KeyNode> implements EvictionNode<T> {
    private final T data;

    public JustEvictionNode(T data) {
        this.data = data;
    }

    @Override
    public String keyInfo() {
        return data.keyInfo();
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public boolean isInList() {
        return true;
    }
}
