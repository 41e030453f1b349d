/*
 * Checks the string commands through the inherited client: plain SET and GET, the SET options,
 * SETEX, the counter commands and STRLEN. Expiry is read back with TTL, in whole seconds, and
 * compared against a range because time passes between calls. Error replies are compared as whole
 * strings, and after each rejected call the test reads the key again to show it was left
 * unchanged.
 */
package kd.bos.xcache.server.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.xcache.server.ServerTestBase;

class StringCommandsTest extends ServerTestBase {

    private static final String WRONG_TYPE = "-WRONGTYPE Operation against a key holding the wrong kind of value";
    /**
     * The reply when a stored or given value is not a plain decimal long.
     */
    private static final String NOT_NUMBER = "-Value is not an 64-bit signed integer or out of range";
    /**
     * The reply when the result of a counter command would not fit in a long.
     */
    private static final String OVERFLOW = "-Increment or decrement would overflow";

    private long ttl(String key) throws Exception {
        // TTL's reply is decoded as a Long; the cast fails if the server replies otherwise.
        return (Long) client.call("TTL", key);
    }

    @Test
    void setStoresAndGetReturnsValues() throws Exception {
        assertEquals("OK", client.call("SET", "s", "hello"));
        assertEquals("OK", client.call("SET", "n", "-42"));
        assertEquals("hello", client.call("GET", "s"));
        assertEquals("-42", client.call("GET", "n"));
        // "007" is stored and returned as text, leading zeros kept.
        assertEquals("OK", client.call("SET", "s", "007"));
        assertEquals("007", client.call("GET", "s"));
        assertNull(client.call("GET", "absent"));
    }

    @Test
    void setHonoursNxXxAndExpiry() throws Exception {
        assertEquals("OK", client.call("SET", "a", "1", "NX"));
        // NX refuses because "a" exists, and the reply is null, not an error.
        assertNull(client.call("SET", "a", "2", "NX"));
        // XX refuses because "b" is absent, so "b" is not created.
        assertNull(client.call("SET", "b", "2", "XX"));
        assertEquals("OK", client.call("SET", "a", "3", "XX"));
        assertEquals("3", client.call("GET", "a"));
        assertEquals(0L, client.call("EXISTS", "b"));
        assertEquals("OK", client.call("SET", "e", "v", "EX", "100"));
        long ttl = ttl("e");
        assertTrue(ttl > 95 && ttl <= 100, "EX ttl " + ttl);
        assertEquals("OK", client.call("SET", "p", "v", "PX", "1500"));
        ttl = ttl("p");
        // 1500 milliseconds can show as either 1 or 2 seconds, depending on rounding and on how
        // much time has passed.
        assertTrue(ttl >= 1 && ttl <= 2, "PX ttl " + ttl);
        // EX so large that seconds * 1000 wraps round the long range: capped, not cut short.
        assertEquals("OK", client.call("SET", "h", "v", "EX", "18446744073709552"));
        ttl = ttl("h");
        assertTrue(ttl > 100, "huge EX ttl " + ttl);
        // Zero and negative times share one message, which names the set command.
        String invalid = "-ERR invalid expire time in set, should be an 64-bit positive integer";
        assertEquals(invalid, client.call("SET", "z", "v", "EX", "0"));
        assertEquals(invalid, client.call("SET", "z", "v", "PX", "-1"));
        // A rejected SET stores nothing.
        assertEquals(0L, client.call("EXISTS", "z"));
    }

    @Test
    void setExStoresWithExpiryAndRejectsNonPositiveSeconds() throws Exception {
        assertEquals("OK", client.call("SETEX", "a", "100", "v"));
        assertEquals("OK", client.call("SETEX", "b", "50", "12"));
        assertEquals("v", client.call("GET", "a"));
        assertEquals("12", client.call("GET", "b"));
        long ttl = ttl("b");
        assertTrue(ttl > 45 && ttl <= 50, "SETEX ttl " + ttl);
        assertEquals("-ERR invalid expire time in setex", client.call("SETEX", "c", "0", "v"));
        // A rejected SETEX leaves the earlier value of "a" in place.
        assertEquals("-ERR invalid expire time in setex", client.call("SETEX", "a", "-1", "w"));
        assertEquals(0L, client.call("EXISTS", "c"));
        assertEquals("v", client.call("GET", "a"));
    }

    @Test
    void incrAndDecrFamilyCountFromZeroAndKeepExpiry() throws Exception {
        // A missing key counts as 0: a goes 1, 11, 10, 6; b goes -1, then 2, since DECRBY -3 adds
        // 3; c goes straight to -5.
        assertEquals(1L, client.call("INCR", "a"));
        assertEquals(11L, client.call("INCRBY", "a", "10"));
        assertEquals(10L, client.call("DECR", "a"));
        assertEquals(6L, client.call("DECRBY", "a", "4"));
        assertEquals(-1L, client.call("DECR", "b"));
        assertEquals(2L, client.call("DECRBY", "b", "-3"));
        assertEquals(-5L, client.call("INCRBY", "c", "-5"));
        // GET gives the counter back as decimal text.
        assertEquals("6", client.call("GET", "a"));
        assertEquals("OK", client.call("SETEX", "t", "100", "5"));
        // SETEX stored "5" with a 100 second expiry; INCR gives 6 and leaves the expiry as it was.
        assertEquals(6L, client.call("INCR", "t"));
        long ttl = ttl("t");
        assertTrue(ttl > 95 && ttl <= 100, "ttl after INCR " + ttl);
    }

    @Test
    void incrFamilyRejectsNonNumbersAndOverflow() throws Exception {
        client.call("SET", "s", "abc");
        // "007" reads back as text but is refused as a number, as is the 20-digit value, which is
        // larger than a long.
        client.call("SET", "z", "007");
        client.call("SET", "big", "99999999999999999999");
        assertEquals(NOT_NUMBER, client.call("INCR", "s"));
        assertEquals(NOT_NUMBER, client.call("DECRBY", "z", "1"));
        assertEquals(NOT_NUMBER, client.call("INCRBY", "big", "1"));
        // A failed INCR leaves the text as it was.
        assertEquals("abc", client.call("GET", "s"));
        client.call("SET", "max", String.valueOf(Long.MAX_VALUE));
        client.call("SET", "min", String.valueOf(Long.MIN_VALUE));
        assertEquals(OVERFLOW, client.call("INCR", "max"));
        assertEquals(OVERFLOW, client.call("DECR", "min"));
        // The missing key counts as 0, and 0 minus Long.MIN_VALUE is above Long.MAX_VALUE, so this
        // overflows even though nothing is stored.
        assertEquals(OVERFLOW, client.call("DECRBY", "n", String.valueOf(Long.MIN_VALUE)));
        // The refused INCR did not change the stored maximum.
        assertEquals(String.valueOf(Long.MAX_VALUE), client.call("GET", "max"));
    }

    @Test
    void strlenCountsStringsAndNumbers() throws Exception {
        client.call("SET", "s", "hello");
        client.call("SET", "n", "-123");
        assertEquals(5L, client.call("STRLEN", "s"));
        // The minus sign counts, so "-123" has length 4.
        assertEquals(4L, client.call("STRLEN", "n"));
        assertEquals(0L, client.call("STRLEN", "absent"));
    }

    @Test
    void stringCommandsRejectOtherTypes() throws Exception {
        client.call("RPUSH", "l", "x");
        client.call("HSET", "h", "f", "v");
        client.call("SADD", "st", "m");
        assertEquals(WRONG_TYPE, client.call("GET", "l"));
        assertEquals(WRONG_TYPE, client.call("GET", "h"));
        assertEquals(WRONG_TYPE, client.call("GET", "st"));
        assertEquals(WRONG_TYPE, client.call("STRLEN", "l"));
        assertEquals(WRONG_TYPE, client.call("INCR", "h"));
        assertEquals(WRONG_TYPE, client.call("DECRBY", "st", "1"));
        // The list is still intact after the refused calls on it.
        assertEquals(1L, client.call("LLEN", "l"));
    }
}
