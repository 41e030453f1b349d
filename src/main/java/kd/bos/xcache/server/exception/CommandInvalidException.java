/*
 * A checked invalid-command error. Its message fills the "Command invalid: %s" template, and it
 * can keep an underlying cause.
 */
package kd.bos.xcache.server.exception;

public class CommandInvalidException extends CacheServerException {
    public CommandInvalidException(String message) {
        super(ErrorCode.COMMAND_INVALID_ERROR, message);
    }

    public CommandInvalidException(String message, Throwable cause) {
        super(cause, ErrorCode.COMMAND_INVALID_ERROR, message);
    }
}
