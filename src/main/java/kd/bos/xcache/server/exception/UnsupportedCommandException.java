/*
 * An unchecked error for an unsupported command. The command text fills the template, as in
 * "Unsupported command: FOO", and the exception can keep an underlying cause.
 */
package kd.bos.xcache.server.exception;

public class UnsupportedCommandException extends CacheServerRuntimeException {
    public UnsupportedCommandException(String command) {
        super(ErrorCode.COMMAND_UNSUPPORTED_ERROR, command);
    }

    public UnsupportedCommandException(String command, Throwable cause) {
        super(ErrorCode.COMMAND_UNSUPPORTED_ERROR, cause, command);
    }
}
