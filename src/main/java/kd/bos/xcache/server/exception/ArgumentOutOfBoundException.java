/*
 * An unchecked argument error whose message reports the actual value, the allowed min–max range
 * and the name of the item checked.
 */
package kd.bos.xcache.server.exception;

public class ArgumentOutOfBoundException extends IllegalArgumentException {
    public ArgumentOutOfBoundException(long real, long min, long max, String checkItem) {
        super(String.format("Argument [%s] is out of bound(%s - %s) to %s", real, min, max, checkItem));
    }
}
