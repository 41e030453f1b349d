/*
 * Contract for hand-driven expiry scheduling: nodes are scheduled by expire time, and advance
 * hands due ones to a listener.
 */
package kd.bos.xcache.server.store.timer;

/**
 * A timer advanced by hand. It takes no locks and starts no threads; callers serialize access.
 */
public interface TimerWheel {

    /**
     * Adds a node that is not yet in the wheel.
     */
    void schedule(ExpireNode node);

    /**
     * Moves a scheduled node after its expire time has changed.
     */
    void reschedule(ExpireNode node);

    /**
     * Does nothing for a node that is not scheduled.
     */
    void cancel(ExpireNode node);

    /**
     * Delivers every node whose expire time is at or before the given time, and returns how many
     * the listener handled.
     */
    int advance(long currentTimeMillis);
}
