/*
 * A shared view of checked and unchecked cache errors: their ErrorCode and message. Throwable's
 * getMessage satisfies the second method.
 */
package kd.bos.xcache.server.exception;

public interface ErrorCodeException {
    ErrorCode getErrorCode();
    String getMessage();
}
