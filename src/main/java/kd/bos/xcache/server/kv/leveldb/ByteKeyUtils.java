/*
 * Helpers for byte-array keys: an unsigned lexicographic comparison and a function that gives the
 * key just after a given one.
 */
package kd.bos.xcache.server.kv.leveldb;

import java.util.Arrays;

public class ByteKeyUtils {
    private ByteKeyUtils() {
    }

    /**
     * compare byte array by whole bytes in the array
     */
    public static int compare(byte[] o1, byte[] o2) {
        if (o1 == o2)
            return 0;

        int minLength = Math.min(o1.length, o2.length);
        for (int i = 0; i < minLength; i++) {
            // Bytes compare as unsigned values, so 0x80 sorts after 0x7f.
            int b1 = 0xff & o1[i];
            int b2 = 0xff & o2[i];
            if (b1 != b2) {
                return b1 - b2;
            }
        }
        // When one key is a prefix of the other, the shorter key sorts first.
        return o1.length - o2.length;
    }

    /**
     * find next key in the byte-key order
     */
    public static byte[] nextUserKey(byte[] key) {
        // Trailing 0xff bytes are dropped and the last other byte is raised by one: {0x01, 0xff}
        // gives {0x02}.
        for (int i = key.length - 1; i >= 0; i--) {
            int b = key[i] & 0xff;
            if (b != 0xff) {
                byte[] result = Arrays.copyOf(key, i + 1);
                result[i] = (byte) (b + 1);
                return result;
            }
        }
        // Reached when every byte is 0xff or the key is empty, so a zero byte is appended: {0xff}
        // gives {0xff, 0x00}.
        byte[] result = Arrays.copyOf(key, key.length + 1);
        result[key.length] = 0;
        return result;
    }
}
