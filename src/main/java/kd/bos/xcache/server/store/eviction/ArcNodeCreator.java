package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * ARC node creator
 */
public interface ArcNodeCreator<T extends KeyNode> extends EvictionNodeCreator<ARCNode<T>, T> {
}
