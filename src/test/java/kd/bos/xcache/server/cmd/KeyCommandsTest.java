/*
 * Checks the key-space commands against a server split into four partitions, where each command
 * must gather its result from all of them: counting, deleting, matching, scanning and sizing.
 * Settings are installed by a registered extension before the base class starts the shared server
 * and cleared after the class, and each test starts from an empty store thanks to the base class's
 * FLUSHALL. Helpers build the exact error texts the server sends for wrong argument counts and
 * non-integer arguments. Most tests end with a valid call to show that a rejected call left the
 * state untouched.
 */
package kd.bos.xcache.server.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

import kd.bos.xcache.server.ServerTestBase;
import kd.bos.xcache.server.config.ServerPlatform;

/**
 * Four partitions, so the one-letter keys a, b, c, d each live on a partition of their own.
 */
class KeyCommandsTest extends ServerTestBase {

    // An extension, so it runs before the base class starts the server.
    @RegisterExtension
    static final BeforeAllCallback SETTINGS = context -> {
        ServerPlatform.setConfiguration("xcache.partition_size", 4);
        // Caps expiries at 1000 seconds, which the EXPIRE and EXPIREAT tests rely on.
        ServerPlatform.setConfiguration("xcache.max_expire_seconds", 1000L);
    };

    @AfterAll
    static void clearSettings() {
        ServerPlatform.clearConfiguration("xcache.partition_size");
        ServerPlatform.clearConfiguration("xcache.max_expire_seconds");
    }

    private Object call(String... args) throws Exception {
        return client.call(args);
    }

    private void put(String... keys) throws Exception {
        for (String key : keys) {
            // Every put stores the value "v", which later tests read back.
            assertEquals("OK", call("SET", key, "v"));
        }
    }

    /**
     * Compares replies as sets, since results gathered across partitions come in no promised
     * order.
     */
    private Set<Object> setOf(String... args) throws Exception {
        return new HashSet<>((List<?>) call(args));
    }

    private static Set<Object> set(Object... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    private static void assertBetween(long min, long max, Object actual) {
        // A range absorbs the second that may pass between setting an expiry and reading TTL.
        assertTrue(actual instanceof Long && (Long) actual >= min && (Long) actual <= max, "got " + actual);
    }

    private static String wrongArgs(String command, String usage) {
        return "-Command invalid: wrong number of arguments for '" + command + "' command; Usage : " + usage;
    }

    private static String notInteger(String arg, String usage) {
        // Must match the server's reply text exactly, character for character.
        return "-Command invalid: '" + arg + "' value is not a integer(64-bit) or out of range; Usage : " + usage;
    }

    @Test
    void typeNamesEachKindOfValue() throws Exception {
        put("a");
        call("SET", "b", "12");
        call("RPUSH", "c", "x");
        call("HSET", "d", "f", "v");
        call("SADD", "e", "m");
        // TYPE goes by the stored kind only: "12" is still a string, and a missing key is "none".
        assertEquals(Arrays.asList("string", "string", "list", "hash", "set", "none"),
                Arrays.asList(call("TYPE", "a"), call("TYPE", "b"), call("TYPE", "c"), call("TYPE", "d"),
                        call("TYPE", "e"), call("TYPE", "x")));
        assertEquals(wrongArgs("TYPE", "TYPE key"), call("TYPE", "a", "b"));
        // The rejected call changed nothing, so c is still a list.
        assertEquals("list", call("TYPE", "c"));
    }

    @Test
    void ttlGivesSecondsLeftOrMinusTwo() throws Exception {
        call("SET", "a", "v", "EX", "100");
        put("b");
        assertBetween(99, 100, call("TTL", "a"));
        // A key set without an expiry still reports 3599 to 3600 seconds, so SET gives it a
        // one-hour TTL here.
        assertBetween(3599, 3600, call("TTL", "b"));
        // A missing key reports -2.
        assertEquals(-2L, call("TTL", "x"));
        assertEquals(wrongArgs("TTL", "TTL key"), call("TTL"));
        assertEquals(-2L, call("TTL", "y"));
    }

    @Test
    void expireSetsCappedTtlAndNonPositiveDeletes() throws Exception {
        put("a", "b");
        assertEquals(1L, call("EXPIRE", "a", "50"));
        assertBetween(49, 50, call("TTL", "a"));
        assertEquals(0L, call("EXPIRE", "x", "50"));
        // 5000 exceeds the 1000-second cap, so the TTL is clamped to 1000 and the reply is still
        // 1.
        assertEquals(1L, call("EXPIRE", "b", "5000"));
        assertBetween(999, 1000, call("TTL", "b"));
        // Zero seconds deletes the key at once, yet the reply is 1.
        assertEquals(1L, call("EXPIRE", "a", "0"));
        assertEquals(0L, call("EXISTS", "a"));
        assertEquals(notInteger("seconds", "EXPIRE key seconds"), call("EXPIRE", "b", "ten"));
        assertBetween(999, 1000, call("TTL", "b"));
    }

    @Test
    void expireAtSetsDeadlineCapsFarFutureAndPastDeletes() throws Exception {
        put("a", "b", "c");
        long now = System.currentTimeMillis() / 1000;
        assertEquals(1L, call("EXPIREAT", "a", String.valueOf(now + 100)));
        assertBetween(98, 100, call("TTL", "a"));
        assertEquals(0L, call("EXPIREAT", "x", String.valueOf(now + 100)));
        // far past the cap, and too large to turn into milliseconds
        assertEquals(1L, call("EXPIREAT", "b", String.valueOf(Long.MAX_VALUE)));
        // Clamped to the 1000-second cap, as EXPIRE is.
        assertBetween(999, 1000, call("TTL", "b"));
        // Timestamp 1 lies in the past, so the key is deleted and the reply is 1.
        assertEquals(1L, call("EXPIREAT", "c", "1"));
        assertEquals(0L, call("EXISTS", "c"));
        // A decimal timestamp is rejected as not an integer, and a keeps its TTL.
        assertEquals(notInteger("timestamp", "EXPIREAT key timestamp"), call("EXPIREAT", "a", "1.5"));
        assertBetween(98, 100, call("TTL", "a"));
    }

    @Test
    void delRemovesKeysOfEveryPartitionAndSumsTheCount() throws Exception {
        put("a", "b", "c", "d");
        // a, b and d sit on three partitions; x is missing and the repeated a is already deleted,
        // so 3 comes back.
        assertEquals(3L, call("DEL", "a", "b", "d", "x", "a"));
        assertEquals(1L, call("DBSIZE"));
        assertEquals("v", call("GET", "c"));
        assertEquals(wrongArgs("DEL", "DEL key [key ...]"), call("DEL"));
        assertEquals(1L, call("DEL", "c"));
    }

    @Test
    void existsCountsEveryKeyGivenAcrossPartitions() throws Exception {
        put("a", "b", "c");
        // EXISTS counts each argument, so the repeated a counts twice: three present keys plus the
        // repeat makes 4.
        assertEquals(4L, call("EXISTS", "a", "b", "c", "x", "a"));
        assertEquals(0L, call("EXISTS", "x", "y"));
        assertEquals(wrongArgs("EXISTS", "EXISTS key [key ...]"), call("EXISTS"));
        assertEquals(1L, call("EXISTS", "d", "b"));
    }

    @Test
    void keysJoinsTheMatchesOfEveryPartition() throws Exception {
        put("a1", "b1", "c1", "d2");
        // Three results rule out a key being listed twice when matches from four partitions are
        // joined.
        List<?> keys = (List<?>) call("KEYS", "*1");
        assertEquals(3, keys.size());
        assertEquals(set("a1", "b1", "c1"), new HashSet<>(keys));
        assertEquals(set("a1", "b1", "c1", "d2"), setOf("KEYS", "*"));
        assertEquals(wrongArgs("KEYS", "KEYS pattern"), call("KEYS", "*", "*"));
        assertEquals(Collections.emptyList(), call("KEYS", "x*"));
    }

    @Test
    void keysFollowsGlobRules() throws Exception {
        // Hello differs only in case from hello, so it shows whether matching is case-sensitive.
        put("hello", "hallo", "hxllo", "heello", "h*llo", "Hello");
        // ? takes exactly one character, so heello is left out, and a * inside a key is matched
        // like any other character.
        assertEquals(set("hello", "hallo", "hxllo", "h*llo"), setOf("KEYS", "h?llo"));
        assertEquals(set("hello", "hallo", "hxllo", "heello", "h*llo"), setOf("KEYS", "h*llo"));
        assertEquals(set("hello", "hallo"), setOf("KEYS", "h[ae]llo"));
        // [^e] negates the class, so every h?llo key but hello passes.
        assertEquals(set("hallo", "hxllo", "h*llo"), setOf("KEYS", "h[^e]llo"));
        assertEquals(set("hello", "hallo"), setOf("KEYS", "h[a-e]llo"));
        // The Java literal is h\*llo; the backslash escapes the star, so only the key h*llo
        // matches.
        assertEquals(set("h*llo"), setOf("KEYS", "h\\*llo"));
        assertEquals(set("Hello"), setOf("KEYS", "H*"));
        assertEquals(set(), setOf("KEYS", "hello?"));
    }

    @Test
    void keySizeSumsTheMatchesOfEveryPartition() throws Exception {
        put("a1", "b1", "c1", "d2");
        // KEYSIZE counts instead of listing: a1, b1 and c1.
        assertEquals(3L, call("KEYSIZE", "*1"));
        assertEquals(wrongArgs("KEYSIZE", "KEYSIZE pattern"), call("KEYSIZE"));
        assertEquals(1L, call("KEYSIZE", "d?"));
    }

    @Test
    void keysPastTheirExpiryAreGoneForEveryKeyCommand() throws Exception {
        for (String key : new String[] {"a", "b", "c", "d"}) {
            // PX 20 expires after 20 ms; sleeping 50 ms leaves these four keys expired, and every
            // command below must treat them as gone.
            call("SET", key, "v", "PX", "20");
        }
        put("e");
        Thread.sleep(50);
        assertEquals("none", call("TYPE", "a"));
        assertEquals(-2L, call("TTL", "b"));
        assertEquals(1L, call("EXISTS", "a", "b", "c", "d", "e"));
        assertEquals(Arrays.asList("e"), call("KEYS", "*"));
        assertEquals(1L, call("KEYSIZE", "*"));
        assertEquals(1L, call("DBSIZE"));
        // SCAN from 0 returns cursor 0 and only the live key in a single page.
        assertEquals(Arrays.asList("0", Arrays.asList("e")), call("SCAN", "0"));
        // MEMORY USAGE of an expired key is nil, as for a missing one.
        assertNull(call("MEMORY", "USAGE", "c"));
        // EXPIRE on an expired key replies 0, the missing-key answer.
        assertEquals(0L, call("EXPIRE", "d", "10"));
        assertEquals(1L, call("DEL", "a", "b", "c", "d", "e"));
    }

    @Test
    void dbSizeSumsEveryPartition() throws Exception {
        put("a", "b", "c", "d");
        assertEquals(4L, call("DBSIZE"));
        call("DEL", "a", "c");
        assertEquals(2L, call("DBSIZE"));
        assertEquals(wrongArgs("DBSIZE", "DBSIZE"), call("DBSIZE", "a"));
        assertEquals(2L, call("DBSIZE"));
    }

    @Test
    void scanWalksEveryPartitionPageByPageUntilCursorZero() throws Exception {
        Set<String> all = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            all.add("k" + i);
            put("k" + i);
        }
        List<Object> seen = new ArrayList<>();
        String cursor = "0";
        int pages = 0;
        do {
            // COUNT 4 limits each page, so 25 keys need more than four pages; the 100-page limit
            // stops a cursor that never returns to 0.
            List<?> reply = (List<?>) call("SCAN", cursor, "COUNT", "4");
            cursor = (String) reply.get(0);
            seen.addAll((List<?>) reply.get(1));
            pages++;
        } while (!"0".equals(cursor) && pages < 100);
        // 25 results forming the full set of 25 keys means no key came twice and none was skipped.
        assertEquals("0", cursor);
        assertTrue(pages > 4, "pages " + pages);
        assertEquals(25, seen.size());
        assertEquals(all, new HashSet<>(seen));
    }

    @Test
    void scanFiltersByMatchTypeAndMemory() throws Exception {
        put("s1");
        // Only this 2000-character value is big enough to pass the MEMORY filter below.
        call("SET", "s2", String.join("", Collections.nCopies(2000, "x")));
        call("RPUSH", "l1", "a");
        call("SADD", "t1", "m");
        assertEquals(set("s1", "s2"), scanKeys("SCAN", "0", "COUNT", "100", "MATCH", "s*"));
        // Option names and type names are taken in any case: "type" with "LIST" works here, "TYPE"
        // with "string" below.
        assertEquals(set("l1"), scanKeys("SCAN", "0", "COUNT", "100", "type", "LIST"));
        // MEMORY 1.5k keeps only s2, whose 2000-byte value is past the threshold while s1 holds
        // one byte.
        assertEquals(set("s2"), scanKeys("SCAN", "0", "COUNT", "100", "MEMORY", "1.5k"));
        // Filters combine; s1 passes MEMORY 10 too, so the size measured for a key counts more
        // than its one-byte value.
        assertEquals(set("s1", "s2"), scanKeys("SCAN", "0", "TYPE", "string", "MEMORY", "10"));
        // 1x is neither a plain number nor a number with a size suffix, so it gets the format
        // error.
        assertEquals("-Illegal memory usage format, should like 968, 100K or 1.2M", call("SCAN", "0", "MEMORY", "1x"));
        // A negative COUNT gets its own error rather than the non-integer one.
        assertEquals("-Value [-1] needs to be an integer greater than or equal to zero", call("SCAN", "0", "COUNT", "-1"));
        String usage = "SCAN cursor [MATCH pattern] [COUNT count] [TYPE type] [MEMORY memory]";
        assertEquals(notInteger("COUNT count", usage), call("SCAN", "0", "COUNT", "many"));
        // COUNT with no value counts as a wrong number of arguments.
        assertEquals(wrongArgs("SCAN", usage), call("SCAN", "0", "COUNT"));
        // Without COUNT one call still returns the matching key with cursor 0.
        assertEquals(set("t1"), scanKeys("SCAN", "0", "TYPE", "set"));
    }

    private Set<Object> scanKeys(String... args) throws Exception {
        List<?> reply = (List<?>) call(args);
        // Each filtered call here must finish in one page; cursor 0 shows nothing is left.
        assertEquals("0", reply.get(0));
        return new HashSet<>((List<?>) reply.get(1));
    }

    @Test
    void scanDataGivesTypeAndMemoryBesideEachKey() throws Exception {
        put("a");
        call("RPUSH", "b", "x", "y");
        List<?> reply = (List<?>) call("SCANDATA", "0", "COUNT", "100");
        assertEquals("0", reply.get(0));
        Map<Object, List<?>> entries = new HashMap<>();
        for (Object each : (List<?>) reply.get(1)) {
            entries.put(((List<?>) each).get(0), (List<?>) each);
        }
        // Each SCANDATA item is key, type and memory, and the memory equals what MEMORY USAGE
        // reports for that key.
        assertEquals(Arrays.asList("a", "string", call("MEMORY", "USAGE", "a")), entries.get("a"));
        assertEquals(Arrays.asList("b", "list", call("MEMORY", "USAGE", "b")), entries.get("b"));
        assertEquals(2, entries.size());
        assertEquals(1, ((List<?>) scanData("SCANDATA", "0", "TYPE", "list")).size());
        // The cursor must be an integer; a word is rejected with the SCANDATA usage line.
        assertEquals(notInteger("cursor", "SCANDATA cursor [MATCH pattern] [COUNT count] [TYPE type] [MEMORY memory]"),
                call("SCANDATA", "first"));
        assertEquals(1, ((List<?>) scanData("SCANDATA", "0", "MATCH", "a")).size());
    }

    private Object scanData(String... args) throws Exception {
        return ((List<?>) call(args)).get(1);
    }

    @Test
    void flushAllEmptiesEveryPartition() throws Exception {
        put("a", "b", "c", "d");
        assertEquals("OK", call("FLUSHALL"));
        assertEquals(0L, call("DBSIZE"));
        assertEquals(0L, call("EXISTS", "a", "b", "c", "d"));
        put("a", "b");
        // cleanAllData on the Bootstrap empties every partition as FLUSHALL does.
        server.cleanAllData();
        assertEquals(Collections.emptyList(), call("KEYS", "*"));
        assertEquals(wrongArgs("FLUSHALL", "FLUSHALL"), call("FLUSHALL", "now"));
        assertEquals("OK", call("FLUSHALL"));
    }

    @Test
    void memoryUsageGivesTheValueSizeOrNil() throws Exception {
        put("a");
        call("SET", "b", String.join("", Collections.nCopies(1000, "x")));
        long small = (Long) call("MEMORY", "USAGE", "a");
        assertTrue(small > 0);
        // 1000 more characters add between 999 and 1200 to the reported size, so the size follows
        // the value's length plus some overhead.
        assertBetween(small + 999, small + 1200, call("MEMORY", "USAGE", "b"));
        // SAMPLES is accepted but does not change the size of a string.
        assertEquals(small, call("MEMORY", "USAGE", "a", "SAMPLES", "5"));
        assertNull(call("MEMORY", "USAGE", "x"));
        // A non-integer SAMPLES is rejected with the MEMORY USAGE usage line.
        assertEquals(notInteger("SAMPLES count", "MEMORY USAGE key [SAMPLES count]"), call("MEMORY", "USAGE", "a", "SAMPLES", "all"));
        assertEquals(wrongArgs("MEMORY USAGE", "MEMORY USAGE key [SAMPLES count]"), call("MEMORY", "USAGE"));
        assertEquals(small, call("MEMORY", "USAGE", "a"));
    }
}
