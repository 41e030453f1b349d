/*
 * Tracks no nodes or weights. Each add and each weight update hands the node's data straight to
 * the listener given at construction, ignoring its return value. Gets, deletes and resets do
 * nothing, and used weight is always 0.
 */
package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Just eviction policy, just do eviction again and again
 */
public class JustEvictionPolicy<T extends KeyNode>
        implements EvictionPolicy<JustEvictionNode<T>, T> {
    private final EvictionListener listener;

    /**
     * Builds a JustEvictionNode around raw data through its constructor.
     */
    public static final EvictionNodeCreator EVICTION_NODE_CREATOR = JustEvictionNode::new;

    public JustEvictionPolicy(final EvictionListener listener) {
        this.listener = listener;
    }

    @Override
    public JustEvictionNode<T> onAdd(final JustEvictionNode<T> node) {
        this.listener.eviction(node.getData());
        return node;
    }

    @Override
    public void onGet(final JustEvictionNode<T> node) {

    }

    @Override
    public void delete(final JustEvictionNode<T> node) {

    }

    @Override
    public long resetUsedWeights(int percent, EvictionListener<T> listener) {
        return 0;
    }

    @Override
    public void updateWeights(JustEvictionNode<T> node, long incrementWeights) {
        this.listener.eviction(node.getData());
    }

    @Override
    public long usedWeights() {
        return 0;
    }
}
