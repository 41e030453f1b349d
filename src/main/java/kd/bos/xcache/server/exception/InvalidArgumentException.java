/*
 * An unchecked error for an invalid argument; the message fills the "Argument not valid" template.
 */
package kd.bos.xcache.server.exception;

public class InvalidArgumentException extends CacheServerRuntimeException {
    public InvalidArgumentException(String message) {
        super(ErrorCode.ARGUMENT_NOT_VALID, message);
    }
}
