/*
 * An unchecked error for a failed result conversion; the message fills that code's template.
 */
package kd.bos.xcache.server.exception;

public class ResultConvertFailedException extends CacheServerRuntimeException {
    public ResultConvertFailedException(String message) {
        super(ErrorCode.RESULT_CONVERT_FAILED, message);
    }
}
