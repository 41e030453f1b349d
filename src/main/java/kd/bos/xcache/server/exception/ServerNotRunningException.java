/*
 * A checked error with the fixed server-not-running message; no arguments are formatted.
 */
package kd.bos.xcache.server.exception;

public class ServerNotRunningException extends CacheServerException {
    public ServerNotRunningException() {
        super(ErrorCode.SERVER_NOT_RUNNING);
    }
}
