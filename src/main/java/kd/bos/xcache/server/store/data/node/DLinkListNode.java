/*
 * Defines circular doubly linked list operations over four link accessors, which the timer wheel
 * uses to keep nodes in bucket lists without allocating list cells.
 */
package kd.bos.xcache.server.store.data.node;

/**
 * A node of a circular doubly linked list kept around a sentinel. An unlinked node points at
 * itself. The default methods use only the four accessors, so a wrapper that delegates them is
 * linked in place of its delegate.
 */
public interface DLinkListNode<N extends DLinkListNode<N>> {

    N getPrev();

    N getNext();

    void setPrev(N prev);

    void setNext(N next);

    /**
     * Joins the neighbours and leaves this node pointing at itself.
     */
    @SuppressWarnings("unchecked")
    default void unlink() {
        // On an unlinked node both neighbours are this node, so unlink leaves it unchanged and is
        // harmless to repeat.
        N prev = getPrev();
        N next = getNext();
        prev.setNext(next);
        next.setPrev(prev);
        setPrev((N) this);
        setNext((N) this);
    }

    /**
     * Inserts this node right after the given one; it must not be linked already.
     */
    @SuppressWarnings("unchecked")
    default void linkAfter(N node) {
        // Read before any link changes, since node.setNext below overwrites it.
        N next = node.getNext();
        setPrev(node);
        setNext(next);
        next.setPrev((N) this);
        node.setNext((N) this);
    }

    default boolean isLinked() {
        return getNext() != this;
    }
}
