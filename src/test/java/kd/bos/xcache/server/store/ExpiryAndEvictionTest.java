/*
 * Restarts the base class's server with a small allocator limit, then checks the expiry sweep and
 * eviction at the limit. The sweep is seen through a counter that INFO timer reports, and each
 * test compares against a baseline read before it acts. Eviction is detected when DBSIZE falls
 * below the number of keys written.
 */
package kd.bos.xcache.server.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import kd.bos.xcache.server.Bootstrap;
import kd.bos.xcache.server.ServerTestBase;
import kd.bos.xcache.server.config.ServerPlatform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpiryAndEvictionTest extends ServerTestBase {

    private static final String PERCENT = "xcache.allocator_capacity_percent";
    /**
     * 256 KiB per value, so that a few hundred writes reach the limit.
     */
    private static final int VALUE_SIZE = 256 * 1024;
    private static long allocatorLimit;

    /**
     * Restarts the base class's server with an allocator limit of about 32 MiB, or 1 percent of
     * the data budget if more, so the test can reach it.
     */
    @BeforeAll
    static void restartWithSmallAllocator() {
        server.stop();
        server = new Bootstrap(0);
        // The data budget, never less than 256 MiB; the percent is rounded down, so for a 1 GiB
        // budget 3200/100 gives 3 and the limit is 3 percent of 1 GiB.
        long budget = Math.max(Runtime.getRuntime().maxMemory() - ServerPlatform.overheadMemory(), 256L << 20);
        int percent = (int) Math.max(1, (32L << 20) * 100 / budget);
        allocatorLimit = budget * percent / 100;
        ServerPlatform.setConfiguration(PERCENT, percent);
        server.start();
    }

    @AfterAll
    static void clearSettings() {
        ServerPlatform.clearConfiguration(PERCENT);
    }

    private long sweptCount() throws Exception {
        // INFO lines end in CRLF; the line sought has the form name:count.
        String info = (String) client.call("INFO", "timer");
        for (String line : info.split("\r\n")) {
            if (line.startsWith("timer_clear_expire_cache:")) {
                return Long.parseLong(line.substring(line.indexOf(':') + 1));
            }
        }
        // Failing with the whole INFO text shows what the server did report.
        throw new AssertionError(info);
    }

    @Test
    void sweepsKeysExpiringUnreadAndNoStaleTimer() throws Exception {
        // The baseline makes the count check independent of sweeps that happened before this test.
        long swept = sweptCount();
        // Pushed later, and overwritten: neither may fire at its old time.
        client.call("SETEX", "moved", "1", "v");
        assertEquals(1L, client.call("EXPIRE", "moved", "100"));
        client.call("SETEX", "replaced", "1", "v");
        client.call("SET", "replaced", "v2");
        // Set last, so the old times of the two keys above are due when these are; one is
        // brought forward from 100 seconds.
        client.call("SETEX", "short", "1", "v");
        client.call("SETEX", "shortened", "100", "v");
        assertEquals(1L, client.call("EXPIRE", "shortened", "1"));
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the two sweeps that are due, short and shortened.
        while (sweptCount() < swept + 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Exactly two: the old times of moved and replaced did not add to the count.
        assertEquals(swept + 2, sweptCount());
        assertEquals("v", client.call("GET", "moved"));
        assertEquals("v2", client.call("GET", "replaced"));
        // Only moved and replaced remain; the swept keys are gone.
        assertEquals(2L, client.call("DBSIZE"));
    }

    @Test
    void evictsAndDropsKeysAtTheAllocatorLimit() throws Exception {
        char[] chars = new char[VALUE_SIZE];
        Arrays.fill(chars, 'x');
        String value = new String(chars);
        long written = 0;
        // Four times the limit, in values: 4 × 32 MiB / 256 KiB is 512 writes.
        long max = 4 * allocatorLimit / VALUE_SIZE;
        // Stops as soon as DBSIZE falls below the number written, which is the first key the
        // server dropped.
        while ((Long) client.call("DBSIZE") == written && written < max) {
            assertEquals("OK", client.call("SET", "e" + written, value));
            written++;
        }
        assertTrue(written < max);
        // The first key written is the one gone, while the newest is still readable.
        assertNull(client.call("GET", "e0"));
        assertEquals(value, client.call("GET", "e" + (written - 1)));
    }
}
