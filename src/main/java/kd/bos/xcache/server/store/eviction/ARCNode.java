/*
 * A node of an ARC list that records which list it is in (the byte constants), whether it was hit
 * while in that list, and its weight; recover returns it to INIT with no hit.
 */
package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.DLinkListNode;
import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * ARC node
 */
public interface ARCNode<T extends KeyNode> extends EvictionNode<T>, DLinkListNode<ARCNode<T>> {
    byte UNUSED = -1;
    byte INIT = 0;
    byte T1 = 1;
    byte T2 = 2;
    byte B1 = 3;
    byte B2 = 4;

    byte getBelong();

    void setBelong(byte belong);

    boolean isHits();

    void setHits(boolean hit);

    int weight();

    default void recover() {
        setBelong(INIT);
        setHits(false);
    }
}
