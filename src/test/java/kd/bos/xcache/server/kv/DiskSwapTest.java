/*
 * Runs the server with a disk swap directory and checks that values written there read back
 * intact, that deletes remove them from the files, and that clearing the data empties the
 * directory. The setup restarts the base class's server with settings that send values to disk at
 * once, on one shard, with a small deleted-size threshold for compaction. One test instead starts
 * a second server under the normal policy and a small allocator limit, to show eviction to disk
 * under memory pressure. The onDisk helper searches the raw swap files for a value's text, so the
 * checks see what the files hold, not only what the server replies.
 */
package kd.bos.xcache.server.kv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.xcache.server.Bootstrap;
import kd.bos.xcache.server.RespClient;
import kd.bos.xcache.server.ServerTestBase;
import kd.bos.xcache.server.config.ServerPlatform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskSwapTest extends ServerTestBase {

    /**
     * Every setting the class may change, cleared after all tests so that later classes start from
     * the defaults.
     */
    private static final String[] KEYS = {"xcache.disk_swap_dir", "xcache.server_test_mode",
            "xcache.use_just_eviction_policy", "xcache.disk_db_shard_count",
            "xcache.disk_cleanup_deleted_size_threshold", "xcache.partition_size",
            "xcache.allocator_capacity_percent"};

    /**
     * Static, so all tests in the class share one directory.
     */
    @TempDir
    static Path swapDir;

    /**
     * Restarts the base class's server with every value sent to disk at once, on one shard.
     */
    @BeforeAll
    static void restartWithSwap() {
        server.stop();
        ServerPlatform.setConfiguration("xcache.disk_swap_dir", swapDir.toString());
        ServerPlatform.setConfiguration("xcache.server_test_mode", true);
        ServerPlatform.setConfiguration("xcache.use_just_eviction_policy", true);
        ServerPlatform.setConfiguration("xcache.disk_db_shard_count", 1);
        ServerPlatform.setConfiguration("xcache.disk_cleanup_deleted_size_threshold", 6000);
        ServerPlatform.setConfiguration("xcache.partition_size", 4);
        // The new server replaces the base class's one, so the inherited client and server refer
        // to it.
        server = new Bootstrap(0);
        server.start();
    }

    @AfterAll
    static void clearSettings() {
        for (String key : KEYS) {
            ServerPlatform.clearConfiguration(key);
        }
    }

    private static String value(char c, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * Searches every regular file under the swap directory, including subfolders such as the one
     * used by the eviction test.
     */
    private static boolean onDisk(String text) throws IOException {
        try (Stream<Path> files = Files.walk(swapDir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // ISO-8859-1 maps each byte to one char, so any file contents become a string and
                // ASCII text is found byte for byte.
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void swapsValuesToDiskAndReadsThemBack() throws Exception {
        // 200 "a"s followed by "end", 203 characters in all.
        String big = value('a', 200) + "end";
        assertEquals("OK", client.call("SET", "s", big));
        assertEquals(2L, client.call("HSET", "h", "f1", big, "f2", "small"));
        assertEquals(2L, client.call("RPUSH", "l", big, "small"));
        assertEquals("OK", client.call("SET", "n", "small"));

        assertEquals(big, client.call("GET", "s"));
        assertEquals(big, client.call("HGET", "h", "f1"));
        assertEquals(new HashSet<>(Arrays.asList("f1", big, "f2", "small")),
                new HashSet<>((List<?>) client.call("HGETALL", "h")));
        assertEquals(Arrays.asList(big, "small"), client.call("LRANGE", "l", "0", "-1"));
        // Only the three keys holding the long value are listed; "n", which holds only "small", is
        // not.
        assertEquals(new HashSet<>(Arrays.asList("s", "h", "l")),
                new HashSet<>((List<?>) client.call("XC_DISK_KEYS", "*")));

        assertEquals(1L, client.call("DEL", "s"));
        assertNull(client.call("GET", "s"));
        // After DEL, "s" is gone from the disk key list as well as from GET.
        assertEquals(new HashSet<>(Arrays.asList("h", "l")),
                new HashSet<>((List<?>) client.call("XC_DISK_KEYS", "*")));
    }

    /**
     * Without the test policy, values evicted at the allocator limit go to disk, keep their keys
     * and read back intact.
     */
    @Test
    void evictsToDiskAtTheAllocatorLimit() throws Exception {
        // These changes apply to the server built here; they are put back right after start, so
        // the test depends on arc taking its settings in start().
        ServerPlatform.setConfiguration("xcache.use_just_eviction_policy", false);
        ServerPlatform.setConfiguration("xcache.disk_swap_dir", swapDir.resolve("arc").toString());
        Bootstrap arc = new Bootstrap(0);
        // The memory left for data, never less than 256 MiB.
        long budget = Math.max(Runtime.getRuntime().maxMemory() - ServerPlatform.overheadMemory(), 256L << 20);
        // The percent that gives about 32 MiB, rounded down, but at least 1: a 1 GiB budget gives
        // 3200/100 as 3 percent; a 4 GiB budget gives 0, raised to 1.
        int percent = (int) Math.max(1, (32L << 20) * 100 / budget);
        ServerPlatform.setConfiguration("xcache.allocator_capacity_percent", percent);
        arc.start();
        ServerPlatform.setConfiguration("xcache.use_just_eviction_policy", true);
        ServerPlatform.setConfiguration("xcache.disk_swap_dir", swapDir.toString());
        ServerPlatform.clearConfiguration("xcache.allocator_capacity_percent");
        try (RespClient arcClient = new RespClient(arc.getPort())) {
            String value = value('v', 256 * 1024);
            // Four times the limit, measured in values: with a limit near 32 MiB and 256 KiB
            // values, that is about 4 × 128 = 512 writes.
            long max = 4 * (budget * percent / 100) / value.length();
            int written = 0;
            // Writes until the first key shows up on disk, with max as the bound in case none ever
            // does.
            while (((List<?>) arcClient.call("XC_DISK_KEYS", "*")).isEmpty() && written < max) {
                // Each value ends with its index, so the read below can tell one value from
                // another.
                assertEquals("OK", arcClient.call("SET", "e" + written, value + written));
                written++;
            }
            // Spilling to disk started before the bound.
            assertTrue(written < max);
            // Every key written is still counted, so eviction moved values to disk and dropped
            // none.
            assertEquals((long) written, arcClient.call("DBSIZE"));
            assertTrue(((List<?>) arcClient.call("XC_DISK_KEYS", "*")).contains("e0"));
            // The oldest key, now on disk, reads back whole, suffix included.
            assertEquals(value + 0, arcClient.call("GET", "e0"));
        } finally {
            arc.stop();
        }
    }

    @Test
    void compactsTheDeletedRangeAndKeepsTheRest() throws Exception {
        // Each value is 2000 copies of its own digit, so onDisk can find every key's value on its
        // own.
        for (int i = 1; i <= 6; i++) {
            client.call("SET", "k" + i, value((char) ('0' + i), 2000));
        }
        assertTrue(onDisk(value('1', 2000)));
        // 6000 bytes deleted reach the threshold (the other tests delete under 2000 in all): the
        // range k1..k5 is compacted, with k2 and k4 inside it.
        assertEquals(3L, client.call("DEL", "k1", "k3", "k5"));
        for (int i = 1; i <= 6; i++) {
            // Even keys are still in the files and still readable; odd keys are gone from both.
            assertEquals(i % 2 == 0, onDisk(value((char) ('0' + i), 2000)), "k" + i);
            assertEquals(i % 2 == 0 ? value((char) ('0' + i), 2000) : null, client.call("GET", "k" + i));
        }
    }

    @Test
    void cleanAllDataWipesTheStoreAndKeepsItUsable() throws Exception {
        String big = value('c', 300);
        client.call("SET", "c", big);
        assertTrue(onDisk(big));
        // Called on the server object directly, not through the client.
        server.cleanAllData();
        assertEquals(0L, client.call("DBSIZE"));
        // The swap files no longer hold the value.
        assertFalse(onDisk(big));
        // The store still takes writes and serves reads after the wipe.
        client.call("SET", "c", big + "2");
        assertEquals(big + "2", client.call("GET", "c"));
    }
}
