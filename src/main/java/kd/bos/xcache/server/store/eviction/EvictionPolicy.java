package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Evict policy, notice actual action is done by listener
 */
public interface EvictionPolicy<T extends EvictionNode<D>, D extends KeyNode> {
    /**
     * Called on a new node added to policy
     *
     * @param node which will be added
     * @return node
     */
    T onAdd(T node);

    /**
     * Called when node get
     *
     * @param node
     */
    void onGet(T node);

    /**
     * Called when a node need deleted
     *
     * @param node
     */
    void delete(T node);

    /**
     * Called when full space eviction
     *
     * @param percent  reset to percent of current used weights
     * @param listener which use to do eviction action
     * @return decreased weights
     */
    long resetUsedWeights(int percent, EvictionListener<D> listener);

    /**
     * Update node weights
     *
     * @param node             should update
     * @param incrementWeights increased weights
     */
    void updateWeights(T node, long incrementWeights);

    /**
     * Get current used weights
     *
     * @return weight
     */
    long usedWeights();
}
