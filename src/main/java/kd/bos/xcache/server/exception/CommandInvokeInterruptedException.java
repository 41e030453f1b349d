/*
 * Wraps an InterruptedException as an unchecked invoke error. Its fixed message leaves out the
 * interrupt's own text.
 */
package kd.bos.xcache.server.exception;

public class CommandInvokeInterruptedException extends CacheServerRuntimeException {
    public CommandInvokeInterruptedException(InterruptedException throwable) {
        super(ErrorCode.COMMAND_INVOKE_INTERRUPTED_ERROR, throwable);
    }
}
