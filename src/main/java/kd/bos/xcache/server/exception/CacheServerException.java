/*
 * A checked exception carrying an ErrorCode. Its message is the code's description template filled
 * with the given arguments, so the arguments should match that template's placeholders.
 */
package kd.bos.xcache.server.exception;

public class CacheServerException extends Exception implements ErrorCodeException {

    private final ErrorCode errorCode;

    public CacheServerException(ErrorCode errorCode, Object... messageArgs) {
        super(errorCode.format(messageArgs));
        this.errorCode = errorCode;
    }

    public CacheServerException(Throwable cause, ErrorCode errorCode, Object... messageArgs) {
        super(errorCode.format(messageArgs), cause);
        this.errorCode = errorCode;
    }

    @Override
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
