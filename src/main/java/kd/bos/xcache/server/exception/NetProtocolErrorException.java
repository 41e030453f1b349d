/*
 * An unchecked protocol error, used as the parent of the codec and unsupported-message-type
 * errors.
 */
package kd.bos.xcache.server.exception;

public class NetProtocolErrorException extends CacheServerRuntimeException {
    public NetProtocolErrorException(String message) {
        super(ErrorCode.NET_PROTOCOL_ERROR, message);
    }
}
