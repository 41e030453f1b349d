package kd.bos.xcache.server.store.data.node;

import kd.bos.xcache.server.store.basic.Computable;

/**
 * A cached entry as the eviction policy sees it: a key and a weight.
 */
public interface CacheData extends KeyNode, Computable {
}
