/*
 * Adapts cache data for the ARC eviction lists by wrapping each item in a new CacheDataArcNode;
 * every call allocates a separate node.
 */
package kd.bos.xcache.server.store.index;

import kd.bos.xcache.server.store.data.node.CacheData;
import kd.bos.xcache.server.store.eviction.ARCNode;
import kd.bos.xcache.server.store.eviction.ArcNodeCreator;

/**
 * Wraps cache data in an ARC list node.
 */
public class CacheDataArcNodeCreator<T extends CacheData> implements ArcNodeCreator<T> {

    @Override
    public ARCNode<T> create(T data) {
        return new CacheDataArcNode<>(data);
    }
}
