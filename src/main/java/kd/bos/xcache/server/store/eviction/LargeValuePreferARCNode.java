/*
 * Decorator over another ARCNode that forwards links, list membership, hit flag, weight and data
 * to the delegate. Its only addition is a reference to the ARCNodePolicy that owns the node.
 * movePolicy resets the delegate to INIT with no hit before switching policies. The new policy's
 * touch then routes the node to hitNone, as a fresh entry, rather than acting on list state from
 * the old policy.
 */
package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Large value prefer node
 */
public class LargeValuePreferARCNode<T extends KeyNode> implements ARCNode<T> {
    /**
     * All list and hit state lives here; the wrapper itself carries only the policy reference.
     */
    private final ARCNode<T> delegate;
    private ARCNodePolicy policy;

    public LargeValuePreferARCNode(ARCNode<T> delegate, ARCNodePolicy policy) {
        this.delegate = delegate;
        this.policy = policy;
    }

    @Override
    public ARCNode<T> getPrev() {
        return this.delegate.getPrev();
    }

    @Override
    public ARCNode<T> getNext() {
        return this.delegate.getNext();
    }

    @Override
    public void setPrev(final ARCNode<T> prev) {
        this.delegate.setPrev(prev);
    }

    @Override
    public void setNext(final ARCNode<T> next) {
        this.delegate.setNext(next);
    }

    @Override
    public String keyInfo() {
        return this.delegate.keyInfo();
    }

    @Override
    public byte getBelong() {
        return this.delegate.getBelong();
    }

    @Override
    public void setBelong(final byte belong) {
        this.delegate.setBelong(belong);
    }

    @Override
    public boolean isHits() {
        return this.delegate.isHits();
    }

    @Override
    public void setHits(final boolean hit) {
        this.delegate.setHits(hit);
    }

    @Override
    public int weight() {
        return this.delegate.weight();
    }

    @Override
    public T getData() {
        return this.delegate.getData();
    }

    @Override
    public boolean isInList() {
        return this.delegate.isInList();
    }

    public ARCNodePolicy getPolicy() {
        return policy;
    }

    public void movePolicy(ARCNodePolicy policy) {
        this.delegate.recover();
        this.policy = policy;
    }
}
