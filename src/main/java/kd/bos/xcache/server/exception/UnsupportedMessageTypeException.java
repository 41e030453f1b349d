/*
 * A protocol error naming a message type the server does not handle.
 */
package kd.bos.xcache.server.exception;

public class UnsupportedMessageTypeException extends NetProtocolErrorException {
    public UnsupportedMessageTypeException(String typeName) {
        super(String.format("unsupported message type: %s", typeName));
    }
}
