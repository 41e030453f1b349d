/*
 * Checks the set and hash commands end to end by sending raw commands through the inherited client
 * and comparing the decoded replies. Each test writes its own keys and then reads them back with
 * other commands, so a reply is checked both directly and through its effect on the store. Replies
 * whose element order is not fixed are turned into sets before comparing. The later tests cover
 * the shared error paths: a missing key, a key of the wrong type and a bad argument count.
 */
package kd.bos.xcache.server.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.xcache.server.ServerTestBase;

class SetAndHashCommandsTest extends ServerTestBase {

    /**
     * The exact error text a command returns when its key holds another type; the tests compare it
     * whole, not by prefix.
     */
    private static final String WRONG_TYPE = "-WRONGTYPE Operation against a key holding the wrong kind of value";

    private Object call(String... args) throws Exception {
        return client.call(args);
    }

    private static Set<Object> set(Object... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    /**
     * Used for SMEMBERS and HKEYS, whose list order is not asserted; duplicates would also
     * collapse here, so a count check belongs elsewhere.
     */
    private Set<Object> setOf(String... args) throws Exception {
        return new HashSet<>((List<?>) call(args));
    }

    /**
     * Matches by prefix, so any detail the server adds after the command name still passes.
     */
    private static void assertWrongNumber(String command, Object reply) {
        String expected = "-Command invalid: wrong number of arguments for '" + command + "' command";
        assertTrue(String.valueOf(reply).startsWith(expected), command + ": " + reply);
    }

    @Test
    void saddCountsOnlyNewMembersAndSmembersListsThem() throws Exception {
        // The repeated "a" counts once, so three members given yield 2.
        assertEquals(2L, call("SADD", "s", "a", "b", "a"));
        // "b" is already present, so only "c" counts.
        assertEquals(1L, call("SADD", "s", "b", "c"));
        assertEquals(set("a", "b", "c"), setOf("SMEMBERS", "s"));
    }

    @Test
    void sremCountsRemovedAndDeletesEmptiedSet() throws Exception {
        call("SADD", "s", "a", "b", "c");
        // "x" was never a member, so only "a" is counted as removed.
        assertEquals(1L, call("SREM", "s", "a", "x"));
        assertEquals(set("b", "c"), setOf("SMEMBERS", "s"));
        // The repeated "b" counts once, and removing the last members leaves the key absent, as
        // EXISTS then shows.
        assertEquals(2L, call("SREM", "s", "b", "c", "b"));
        assertEquals(0L, call("EXISTS", "s"));
    }

    @Test
    void scardCountsMembers() throws Exception {
        call("SADD", "s", "x", "y", "z");
        assertEquals(3L, call("SCARD", "s"));
    }

    @Test
    void hsetCountsNewFieldsAndOverwrites() throws Exception {
        // Counting goes field by field: f1 and f2 are new (2), then f2 is overwritten and f3 is
        // new (1), then f1 is only overwritten (0), then f4 is new (1).
        assertEquals(2L, call("HSET", "h", "f1", "v1", "f2", "v2"));
        assertEquals(1L, call("HSET", "h", "f2", "w2", "f3", "v3"));
        assertEquals(0L, call("HSET", "h", "f1", "w1"));
        assertEquals(1L, call("HSET", "h", "f4", "v4"));
        assertEquals(Arrays.asList("w1", "w2", "v3", "v4"), call("HMGET", "h", "f1", "f2", "f3", "f4"));
    }

    @Test
    void hmsetRepliesOk() throws Exception {
        // HMSET replies OK whether or not its fields existed, while the values still overwrite.
        assertEquals("OK", call("HMSET", "h", "f1", "v1", "f2", "v2"));
        assertEquals("OK", call("HMSET", "h", "f1", "w1"));
        assertEquals(Arrays.asList("w1", "v2"), call("HMGET", "h", "f1", "f2"));
    }

    @Test
    void hgetGivesValueOrNil() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2");
        assertEquals("v2", call("HGET", "h", "f2"));
        assertNull(call("HGET", "h", "nope"));
    }

    @Test
    void hmgetGivesNilForMissingFields() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2");
        // Replies keep the order of the requested fields, repeats included, with null where a
        // field is missing.
        assertEquals(Arrays.asList("v2", null, "v1", "v2"), call("HMGET", "h", "f2", "nope", "f1", "f2"));
    }

    @Test
    void hgetallPairsFieldsWithValues() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2", "f3", "v3");
        List<?> reply = (List<?>) call("HGETALL", "h");
        Map<Object, Object> pairs = new HashMap<>();
        // HGETALL alternates field and value, so pairs are read two at a time; a size check
        // follows because the map would hide a duplicate field.
        for (int i = 0; i < reply.size(); i += 2) {
            pairs.put(reply.get(i), reply.get(i + 1));
        }
        assertEquals(6, reply.size());
        assertEquals(Map.of("f1", "v1", "f2", "v2", "f3", "v3"), pairs);
    }

    @Test
    void hexistsGivesOneOrZero() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2");
        assertEquals(1L, call("HEXISTS", "h", "f2"));
        assertEquals(0L, call("HEXISTS", "h", "nope"));
    }

    @Test
    void hdelCountsRemovedAndDeletesEmptiedHash() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2", "f3", "v3");
        assertEquals(2L, call("HDEL", "h", "f1", "nope", "f2"));
        assertEquals(Arrays.asList("f3"), call("HKEYS", "h"));
        assertEquals(1L, call("HDEL", "h", "f3"));
        assertEquals(0L, call("EXISTS", "h"));
    }

    @Test
    void hkeysListsFields() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2");
        assertEquals(set("f1", "f2"), setOf("HKEYS", "h"));
    }

    @Test
    void hlenCountsFields() throws Exception {
        call("HSET", "h", "f1", "v1", "f2", "v2", "f3", "v3");
        assertEquals(3L, call("HLEN", "h"));
    }

    @Test
    void hstrlenGivesValueLengthOrZero() throws Exception {
        // An empty value and a missing field both give length 0, so HSTRLEN cannot tell them
        // apart.
        call("HSET", "h", "f1", "hello", "f2", "");
        assertEquals(5L, call("HSTRLEN", "h", "f1"));
        assertEquals(0L, call("HSTRLEN", "h", "f2"));
        assertEquals(0L, call("HSTRLEN", "h", "nope"));
    }

    @Test
    void hashSetWithExpirySetsFieldsAndTtl() throws Exception {
        // All three names run the same checks, on keys of their own so the runs do not mix.
        for (String command : new String[] {"XC_HSETEX", "HSETEX", "HMSETEX"}) {
            String key = "h" + command;
            call("HSET", key, "f1", "old");
            // f1 already held "old" and is overwritten; the reply is 1 here and for the fresh key
            // below.
            assertEquals(1L, call(command, key, "100", "f1", "v1", "f2", "v2"), command);
            assertEquals(Arrays.asList("v1", "v2"), call("HMGET", key, "f1", "f2"), command);
            long ttl = (Long) call("TTL", key);
            // The expiry was 100 seconds, so a TTL above 90 allows for the time the calls took.
            assertTrue(ttl > 90 && ttl <= 100, command + " ttl " + ttl);
            assertEquals(1L, call(command, "new" + key, "50", "f", "v"), command);
            assertEquals("v", call("HGET", "new" + key, "f"), command);
        }
    }

    @Test
    void hashSetWithExpiryRejectsSecondsNotAboveZero() throws Exception {
        for (String command : new String[] {"XC_HSETEX", "HSETEX", "HMSETEX"}) {
            String name = command.toLowerCase();
            // The error names the command in lower case, built from the name sent.
            assertEquals("-ERR invalid expire time in " + name, call(command, "h", "0", "f", "v"));
            assertEquals("-ERR invalid expire time in " + name, call(command, "h", "-5", "f", "v"));
        }
        // Neither a zero nor a negative time created the key.
        assertEquals(0L, call("EXISTS", "h"));
    }

    @Test
    void oddFieldValueCountIsRejected() throws Exception {
        for (String command : new String[] {"HSET", "HMSET"}) {
            // Key, then f1 v1 f2: the last field has no value, so the command is rejected.
            assertWrongNumber(command, call(command, "h", "f1", "v1", "f2"));
        }
        for (String command : new String[] {"XC_HSETEX", "HSETEX", "HMSETEX"}) {
            // After key and seconds the pairs are checked the same way.
            assertWrongNumber(command, call(command, "h", "10", "f1", "v1", "f2"));
        }
        // Nothing was stored by any rejected call, not even the complete f1 pair in front of the
        // odd field.
        assertEquals(0L, call("EXISTS", "h"));
    }

    @Test
    void wrongTypeIsRejectedAndKeyKept() throws Exception {
        call("SADD", "s", "m");
        call("HSET", "h", "f", "v");
        // Reads, writes and deletes alike are refused; each hash command is sent to the set key
        // and each set command to the hash key.
        for (String[] args : new String[][] {{"SADD", "h", "m"}, {"SREM", "h", "m"}, {"SMEMBERS", "h"},
                {"SCARD", "h"}, {"HSET", "s", "f", "v"}, {"HMSET", "s", "f", "v"}, {"HGET", "s", "f"},
                {"HMGET", "s", "f"}, {"HGETALL", "s"}, {"HEXISTS", "s", "f"}, {"HDEL", "s", "m"},
                {"HKEYS", "s"}, {"HLEN", "s"}, {"HSTRLEN", "s", "f"}, {"XC_HSETEX", "s", "10", "f", "v"},
                {"HSETEX", "s", "10", "f", "v"}, {"HMSETEX", "s", "10", "f", "v"}}) {
            assertEquals(WRONG_TYPE, call(args), args[0]);
        }
        // Both keys still hold exactly what they held before the refused calls.
        assertEquals(Arrays.asList("m"), call("SMEMBERS", "s"));
        assertEquals(Arrays.asList("f", "v"), call("HGETALL", "h"));
    }

    @Test
    void absentKeyGivesEmptyAnswer() throws Exception {
        // On a missing key, counts are 0, lists are empty and single values are null; the final
        // EXISTS shows none of these calls created it.
        assertEquals(0L, call("SREM", "none", "m"));
        assertEquals(List.of(), call("SMEMBERS", "none"));
        assertEquals(0L, call("SCARD", "none"));
        assertNull(call("HGET", "none", "f"));
        assertEquals(Arrays.asList(null, null), call("HMGET", "none", "f", "g"));
        assertEquals(List.of(), call("HGETALL", "none"));
        assertEquals(0L, call("HEXISTS", "none", "f"));
        assertEquals(0L, call("HDEL", "none", "f"));
        assertEquals(List.of(), call("HKEYS", "none"));
        assertEquals(0L, call("HLEN", "none"));
        assertEquals(0L, call("HSTRLEN", "none", "f"));
        assertEquals(0L, call("EXISTS", "none"));
    }
}
