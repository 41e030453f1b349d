package kd.bos.xcache.server.store.timer;

/**
 * Receives due nodes from the timer wheel, already unlinked from it.
 */
public interface ExpireListener {

    /**
     * Returns true when the node was handled; the wheel counts these.
     */
    boolean expire(ExpireNode node);
}
