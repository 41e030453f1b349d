/*
 * The unchecked counterpart of the checked cache exception: it stores an ErrorCode and builds its
 * message by formatting that code's template.
 */
package kd.bos.xcache.server.exception;

public class CacheServerRuntimeException extends RuntimeException implements ErrorCodeException {

    private final ErrorCode errorCode;

    public CacheServerRuntimeException(ErrorCode errorCode, Object... messageArgs) {
        super(errorCode.format(messageArgs));
        this.errorCode = errorCode;
    }

    public CacheServerRuntimeException(ErrorCode errorCode, Throwable throwable, Object... messageArgs) {
        super(errorCode.format(messageArgs), throwable);
        this.errorCode = errorCode;
    }

    public CacheServerRuntimeException(ErrorCode errorCode, Throwable throwable) {
        // The cause's message fills the template. For a code with no placeholder, such as the
        // interrupted-invoke code, String.format ignores the extra argument and the fixed text is
        // used.
        super(errorCode.format(throwable.getMessage()), throwable);
        this.errorCode = errorCode;
    }

    @Override
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
