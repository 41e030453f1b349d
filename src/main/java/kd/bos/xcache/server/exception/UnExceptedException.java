/*
 * An unchecked error under generic code 1, with the message "Unexpected error: %s" filled in. It
 * can keep an underlying cause.
 */
package kd.bos.xcache.server.exception;

public class UnExceptedException  extends CacheServerRuntimeException {
    public UnExceptedException(String message) {
        super(ErrorCode.ERROR, message);
    }

    public UnExceptedException(Throwable throwable, String message) {
        super(ErrorCode.ERROR, throwable, message);
    }
}
