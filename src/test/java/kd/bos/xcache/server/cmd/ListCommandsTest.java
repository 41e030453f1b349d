/*
 * Checks the list commands on the shared server: push and length, indexed reads and writes,
 * ranges, removal, insertion, and XC_LRESETEX, which replaces a list and sets its expiry. Tests
 * build lists with RPUSH through push and read them whole through all, which asks LRANGE for 0 to
 * -1. Further tests check that the reported memory follows every change, and that every list
 * command refuses a key of another type and leaves it as it was.
 */
package kd.bos.xcache.server.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.xcache.server.ServerTestBase;

class ListCommandsTest extends ServerTestBase {

    private static final String WRONG_TYPE = "-WRONGTYPE Operation against a key holding the wrong kind of value";

    private void push(String key, String... elements) throws Exception {
        String[] args = new String[elements.length + 2];
        args[0] = "RPUSH";
        args[1] = key;
        System.arraycopy(elements, 0, args, 2, elements.length);
        // RPUSH replies with the new length as an integer; this check only insists on the type.
        assertTrue(client.call(args) instanceof Long);
    }

    private Object all(String key) throws Exception {
        return client.call("LRANGE", key, "0", "-1");
    }

    @Test
    void rpushAppendsAndReturnsTheNewLength() throws Exception {
        assertEquals(2L, client.call("RPUSH", "l", "a", "b"));
        // Duplicates are kept: the second push appends c and a, making 4.
        assertEquals(4L, client.call("RPUSH", "l", "c", "a"));
        assertEquals(Arrays.asList("a", "b", "c", "a"), all("l"));
        assertEquals(4L, client.call("LLEN", "l"));
        assertEquals(0L, client.call("LLEN", "none"));
    }

    @Test
    void lindexCountsNegativeIndexesFromTheEnd() throws Exception {
        push("l", "a", "b", "c");
        assertEquals("a", client.call("LINDEX", "l", "0"));
        // A negative index is added to the size, so -1 on [a, b, c] reads index 2.
        assertEquals("c", client.call("LINDEX", "l", "-1"));
        assertNull(client.call("LINDEX", "l", "3"));
        // -4 plus size 3 gives -1, still out of range, so nil as for 3.
        assertNull(client.call("LINDEX", "l", "-4"));
        assertNull(client.call("LINDEX", "none", "0"));
        // the stored element survives being read
        assertEquals("c", client.call("LINDEX", "l", "2"));
    }

    @Test
    void lrangeMapsAndClampsBothEnds() throws Exception {
        push("l", "a", "b", "c", "d", "e");
        assertEquals(Arrays.asList("c", "d", "e"), client.call("LRANGE", "l", "-3", "-1"));
        // A start below -size clamps to 0 and an end past the list clamps to the last index:
        // -100..1 gives [a, b], 3..100 gives [d, e].
        assertEquals(Arrays.asList("a", "b"), client.call("LRANGE", "l", "-100", "1"));
        assertEquals(Arrays.asList("d", "e"), client.call("LRANGE", "l", "3", "100"));
        // A start at or past the size, or an end that maps below 0 (-6 plus 5 is -1), gives an
        // empty list.
        assertEquals(Collections.emptyList(), client.call("LRANGE", "l", "5", "10"));
        assertEquals(Collections.emptyList(), client.call("LRANGE", "l", "0", "-6"));
        assertEquals(Collections.emptyList(), client.call("LRANGE", "none", "0", "-1"));
    }

    @Test
    void lsetReplacesOrFails() throws Exception {
        push("l", "a", "b", "c");
        assertEquals("OK", client.call("LSET", "l", "1", "x"));
        assertEquals("OK", client.call("LSET", "l", "-1", "y"));
        assertEquals(Arrays.asList("a", "x", "y"), all("l"));
        // The error quotes the index as given, negative included, together with the list size.
        assertEquals("-ERR index out of range: index: 3, size: 3", client.call("LSET", "l", "3", "z"));
        assertEquals("-ERR index out of range: index: -4, size: 3", client.call("LSET", "l", "-4", "z"));
        assertEquals("-ERR no such key", client.call("LSET", "none", "0", "z"));
        assertEquals(Arrays.asList("a", "x", "y"), all("l"));
    }

    @Test
    void lremRemovesByCountAndDirection() throws Exception {
        push("l", "a", "b", "a", "c", "a", "b", "a");
        // A positive count removes from the head: the first two a of [a, b, a, c, a, b, a] go,
        // leaving [b, c, a, b, a].
        assertEquals(2L, client.call("LREM", "l", "2", "a"));
        assertEquals(Arrays.asList("b", "c", "a", "b", "a"), all("l"));
        // A negative count removes from the tail: only the last b goes.
        assertEquals(1L, client.call("LREM", "l", "-1", "b"));
        assertEquals(Arrays.asList("b", "c", "a", "a"), all("l"));
        // A count of zero removes every match.
        assertEquals(2L, client.call("LREM", "l", "0", "a"));
        assertEquals(Arrays.asList("b", "c"), all("l"));
        assertEquals(0L, client.call("LREM", "none", "0", "a"));
        // A list emptied by LREM is gone, as SREM and HDEL do with an emptied set or hash.
        push("gone", "a", "a");
        assertEquals(2L, client.call("LREM", "gone", "0", "a"));
        assertEquals(0L, client.call("EXISTS", "gone"));
    }

    @Test
    void linsertPlacesBeforeOrAfterTheFirstPivot() throws Exception {
        push("l", "a", "b", "a");
        // Only the first pivot counts: x goes before the first a, then y after that same a, now at
        // index 1.
        assertEquals(4L, client.call("LINSERT", "l", "BEFORE", "a", "x"));
        assertEquals(5L, client.call("LINSERT", "l", "after", "a", "y"));
        assertEquals(Arrays.asList("x", "a", "y", "b", "a"), all("l"));
        // -1 means the pivot was not found, while 0 below means the key does not exist.
        assertEquals(-1L, client.call("LINSERT", "l", "BEFORE", "zz", "q"));
        assertEquals(0L, client.call("LINSERT", "none", "BEFORE", "a", "q"));
        // Only BEFORE and AFTER, in any case, are accepted; anything else is a syntax error and
        // the length stays 5.
        assertTrue(((String) client.call("LINSERT", "l", "MIDDLE", "a", "q")).startsWith("-Command invalid: syntax error"));
        assertEquals(5L, client.call("LLEN", "l"));
    }

    @Test
    void xcLresetexReplacesTheListAndSetsTheExpiry() throws Exception {
        push("l", "a", "b", "c");
        // The old elements are replaced, not appended to, and the reply is the new length.
        assertEquals(2L, client.call("XC_LRESETEX", "l", "100", "x", "y"));
        assertEquals(Arrays.asList("x", "y"), all("l"));
        long ttl = (Long) client.call("TTL", "l");
        assertTrue(ttl > 90 && ttl <= 100, "ttl " + ttl);
        assertEquals(1L, client.call("XC_LRESETEX", "new", "100", "z"));
        // A zero expiry is refused and the existing list stays as it was.
        assertEquals("-ERR invalid expire time in xc_lresetex", client.call("XC_LRESETEX", "l", "0", "q"));
        assertEquals(Arrays.asList("x", "y"), all("l"));
    }

    @Test
    void listMemoryFollowsEveryChange() throws Exception {
        push("l", "a", "bb", "ccc");
        Object memory = client.call("MEMORY", "USAGE", "l");
        assertEquals("OK", client.call("LSET", "l", "1", "a much longer element than before"));
        assertEquals("OK", client.call("LSET", "l", "1", "bb"));
        // Growing an element and then restoring it must give back the exact earlier size, so the
        // size follows the current elements rather than only ever growing.
        assertEquals(memory, client.call("MEMORY", "USAGE", "l"));
        assertEquals(4L, client.call("LINSERT", "l", "AFTER", "a", "dddd"));
        assertEquals(1L, client.call("LREM", "l", "0", "dddd"));
        assertEquals(memory, client.call("MEMORY", "USAGE", "l"));
        assertEquals(3L, client.call("XC_LRESETEX", "l", "100", "a", "bb", "ccc"));
        // Resetting to the same elements gives the same size again.
        assertEquals(memory, client.call("MEMORY", "USAGE", "l"));
    }

    @Test
    void everyListCommandRejectsAKeyOfAnotherType() throws Exception {
        assertEquals("OK", client.call("SET", "s", "v"));
        List<String[]> calls = Arrays.asList(
                new String[] {"RPUSH", "s", "a"}, new String[] {"LINDEX", "s", "0"},
                new String[] {"LLEN", "s"}, new String[] {"LRANGE", "s", "0", "-1"},
                new String[] {"LSET", "s", "0", "a"}, new String[] {"LREM", "s", "0", "a"},
                new String[] {"LINSERT", "s", "BEFORE", "v", "a"},
                new String[] {"XC_LRESETEX", "s", "10", "a"});
        for (String[] call : calls) {
            // The command name is the assertion message, so a failure shows which call did not
            // refuse.
            assertEquals(WRONG_TYPE, client.call(call), call[0]);
        }
        // The string survives every refused call unchanged.
        assertEquals("v", client.call("GET", "s"));
    }
}
