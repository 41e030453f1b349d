/*
 * Expires keys by grouping nodes into per-second buckets. On each advance it moves the nodes at or
 * past the given time onto a private list, then hands them to the listener. schedule picks a
 * bucket from the expire time, and advance walks every elapsed tick, refilling from overflow at
 * each round start. cancel and reschedule unlink first. No state is synchronized.
 */
package kd.bos.xcache.server.store.timer;

import kd.bos.xcache.server.store.data.node.DLinkListDataNode;

/**
 * A single-level wheel of one-second slots, covering SLOTS seconds from the current tick. Each slot
 * holds the nodes of exactly one tick; nodes further ahead wait in an overflow list, which is
 * sorted into the slots each time the wheel starts a new round. Nodes are linked into the buckets
 * directly, so cancel is an unlink and is a no-op for a node in no bucket.
 */
public class MillsTimerWheel implements TimerWheel {
    private static final long TICK_MILLS = 1000;
    /**
     * 4096 seconds, a little over an hour, so the default expiry lands in the wheel.
     */
    private static final int SLOTS = 1 << 12;
    /**
     * SLOTS is a power of two, so tick & MASK is the slot index; tick 4100 maps to slot 4.
     */
    private static final long MASK = SLOTS - 1;

    private final ExpireListener listener;
    private final Bucket[] slots = new Bucket[SLOTS];
    private final Bucket overflow = new Bucket();
    /**
     * Ticks before this one are done; its slot may still hold nodes due later in the tick.
     */
    private long currentTick;

    public MillsTimerWheel(long startTimeMillis, ExpireListener listener) {
        this.listener = listener;
        // Whole seconds: 12_345 ms starts at tick 12.
        this.currentTick = startTimeMillis / TICK_MILLS;
        for (int i = 0; i < SLOTS; i++) {
            this.slots[i] = new Bucket();
        }
    }

    @Override
    public void schedule(ExpireNode node) {
        node.linkAfter(bucket(node.getExpireTime()));
    }

    @Override
    public void reschedule(ExpireNode node) {
        node.unlink();
        schedule(node);
    }

    @Override
    public void cancel(ExpireNode node) {
        node.unlink();
    }

    /**
     * Past times go to the current slot, so they fire on the next advance.
     */
    private Bucket bucket(long expireTime) {
        // With currentTick 3, expire 5_500 lands in slot 5 and expire 1_000 in slot 3; tick 4099
        // or later goes to overflow.
        long tick = Math.max(expireTime / TICK_MILLS, this.currentTick);
        if (tick >= this.currentTick + SLOTS) {
            return this.overflow;
        }
        return this.slots[(int) (tick & MASK)];
    }

    @Override
    public int advance(long currentTimeMillis) {
        // A clock that went back keeps the current tick, and the time check below keeps it exact.
        long targetTick = Math.max(currentTimeMillis / TICK_MILLS, this.currentTick);
        Bucket due = new Bucket();
        // The current slot is scanned first because it is only partly done: nodes due later in
        // this tick were skipped before.
        collect(this.slots[(int) (this.currentTick & MASK)], currentTimeMillis, due);
        // One step per elapsed second, so a long pause costs one slot scan for every second
        // missed.
        while (this.currentTick < targetTick) {
            this.currentTick++;
            if ((this.currentTick & MASK) == 0) {
                // With currentTick now 4096, overflow nodes due before tick 8192 move into slots,
                // where each tick again matches exactly one slot.
                refillFromOverflow();
            }
            collect(this.slots[(int) (this.currentTick & MASK)], currentTimeMillis, due);
        }
        // Delivered from a separate list, so the listener may cancel or schedule any node.
        int handled = 0;
        // Each pass takes the list head again, since the listener may have removed other due
        // nodes.
        for (ExpireNode node = due.getNext(); node != due; node = due.getNext()) {
            node.unlink();
            if (this.listener.expire(node)) {
                handled++;
            }
        }
        return handled;
    }

    private static void collect(Bucket bucket, long currentTimeMillis, Bucket due) {
        ExpireNode next;
        for (ExpireNode node = bucket.getNext(); node != bucket; node = next) {
            next = node.getNext();
            // The exact time test keeps nodes of the current tick that are due later in the same
            // second.
            if (node.getExpireTime() <= currentTimeMillis) {
                node.unlink();
                node.linkAfter(due);
            }
        }
    }

    /**
     * Moves the overflow nodes that now fall inside the wheel; the rest are linked back.
     */
    private void refillFromOverflow() {
        ExpireNode next;
        for (ExpireNode node = this.overflow.getNext(); node != this.overflow; node = next) {
            // Saved first, because unlinking and scheduling change this node's links.
            next = node.getNext();
            node.unlink();
            schedule(node);
        }
    }

    /**
     * Sentinel of a bucket list; it is never delivered.
     */
    private static final class Bucket extends DLinkListDataNode<ExpireNode> implements ExpireNode {

        @Override
        public long getExpireTime() {
            return 0;
        }

        @Override
        public String keyInfo() {
            return "";
        }
    }
}
