/*
 * Drives a MillsTimerWheel with two nodes whose expire times lie past the wheel's slot range, and
 * checks that advance hands each one to the callback exactly at its millisecond.
 */
package kd.bos.xcache.server.store.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.store.data.node.DLinkListDataNode;

import org.junit.jupiter.api.Test;

class MillsTimerWheelTest {

    /**
     * Minimal expiry node: the wheel uses the list links it inherits plus getExpireTime, and
     * keyInfo just echoes the time.
     */
    private static final class Node extends DLinkListDataNode<ExpireNode> implements ExpireNode {
        private final long expireTime;

        Node(long expireTime) {
            this.expireTime = expireTime;
        }

        @Override
        public long getExpireTime() {
            return expireTime;
        }

        @Override
        public String keyInfo() {
            return String.valueOf(expireTime);
        }
    }

    /**
     * A node beyond the wheel's range waits in the overflow and is delivered at its time, not
     * before: one more than the 4096 one-second slots ahead, and several rounds ahead.
     */
    @Test
    void deliversFarNodesAtTheirTimeAfterOverflow() {
        long start = 1_000_000_000L;
        List<ExpireNode> delivered = new ArrayList<>();
        // The callback collects delivered nodes in order.
        TimerWheel wheel = new MillsTimerWheel(start, delivered::add);
        // 4097_000 ms is 4097 seconds ahead.
        Node near = new Node(start + 4097_000L);
        // 3 * 4096_000 + 500 = 12288500 ms ahead, with a sub-second remainder.
        Node far = new Node(start + 3 * 4096_000L + 500);
        wheel.schedule(near);
        wheel.schedule(far);

        // advance returns how many nodes it delivered, so one millisecond early must deliver none.
        assertEquals(0, wheel.advance(near.getExpireTime() - 1));
        assertEquals(1, wheel.advance(near.getExpireTime()));
        // Advancing to near's time must not have released far early.
        assertEquals(0, wheel.advance(far.getExpireTime() - 1));
        assertEquals(1, wheel.advance(far.getExpireTime()));
        assertEquals(List.of(near, far), delivered);
    }
}
