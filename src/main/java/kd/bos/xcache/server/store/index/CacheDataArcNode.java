/*
 * Adapts one cache data item into an ARC eviction node that is also a doubly linked list node. It
 * records which ARC list holds it and a hit flag, and takes its weight and key text from the
 * wrapped data.
 */
package kd.bos.xcache.server.store.index;

import kd.bos.xcache.server.store.data.node.CacheData;
import kd.bos.xcache.server.store.data.node.DLinkListDataNode;
import kd.bos.xcache.server.store.eviction.ARCNode;

public  class CacheDataArcNode<T extends CacheData> extends DLinkListDataNode<ARCNode<T>> implements ARCNode<T> {
    private T data;
    private boolean isHits;
    /**
     * Starts at INIT, so isInList() reports true until a policy sets it to UNUSED.
     */
    byte belong = INIT;

    CacheDataArcNode(T data) {
        this.data = data;
    }

    @Override
    public byte getBelong() {
        return this.belong;
    }

    @Override
    public void setBelong(byte belong) {
        this.belong = belong;
    }

    @Override
    public boolean isHits() {
        return this.isHits;
    }

    @Override
    public void setHits(boolean hit) {
        this.isHits = hit;
    }

    @Override
    public int weight() {
        // Weight is read live from memSize on each call, so it follows any size change of the
        // data.
        return this.data.memSize();
    }

    @Override
    public String keyInfo() {
        return this.data.keyInfo();
    }

    @Override
    public T getData() {
        return this.data;
    }

    /**
     * Any value other than UNUSED, INIT included, counts as being in a list.
     */
    @Override
    public boolean isInList() {
        // -1 表示不在任何链表中
        return this.belong != UNUSED;
    }
}
