/*
 * Sentinel that heads each ARC list: it has weight 0, no data and a belong of UNUSED. Its flag
 * setters ignore writes, so only its link fields ever change.
 */
package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.DLinkListDataNode;
import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * Represent an empty arc node
 */
public class EmptyArcNode<T extends KeyNode>
        extends DLinkListDataNode<ARCNode<T>>
        implements ARCNode<T> {
    static final String EMPTY_KEY_INFO = "_EMPTY";

    EmptyArcNode() {
    }

    @Override
    public byte getBelong() {
        return UNUSED;
    }

    /**
     * Ignored so the sentinel's belong always reads UNUSED.
     */
    @Override
    public void setBelong(byte belong) {

    }

    @Override
    public boolean isHits() {
        return false;
    }

    @Override
    public void setHits(boolean hit) {

    }

    @Override
    public int weight() {
        return 0;
    }

    @Override
    public String keyInfo() {
        return EMPTY_KEY_INFO;
    }

    @Override
    public T getData() {
        return null;
    }

    @Override
    public boolean isInList() {
        return false;
    }
}
