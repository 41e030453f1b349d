/*
 * A checked invoke error whose message fills the invoke-error template.
 */
package kd.bos.xcache.server.exception;

public class CommandInvokeException extends CacheServerException {
    public CommandInvokeException(String message) {
        super(ErrorCode.COMMAND_INVOKE_ERROR, message);
    }
}
