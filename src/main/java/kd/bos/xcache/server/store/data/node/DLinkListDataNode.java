/*
 * Base class that stores the prev and next links for nodes of the circular lists defined by
 * DLinkListNode.
 */
package kd.bos.xcache.server.store.data.node;

/**
 * A list node holding its own links. It starts linked to itself, so a new instance is both an
 * unlinked node and an empty sentinel.
 */
public abstract class DLinkListDataNode<N extends DLinkListNode<N>> implements DLinkListNode<N> {
    private N prev;
    private N next;

    @SuppressWarnings("unchecked")
    protected DLinkListDataNode() {
        // The cast holds only when the subclass itself implements N, as ExpireCacheDataNode does
        // with ExpireNode.
        this.prev = (N) this;
        this.next = (N) this;
    }

    @Override
    public N getPrev() {
        return this.prev;
    }

    @Override
    public N getNext() {
        return this.next;
    }

    @Override
    public void setPrev(N prev) {
        this.prev = prev;
    }

    @Override
    public void setNext(N next) {
        this.next = next;
    }
}
