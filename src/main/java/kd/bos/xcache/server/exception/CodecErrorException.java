/*
 * Turns a Netty codec failure into a protocol error, using the message of its underlying cause
 * when there is one.
 */
package kd.bos.xcache.server.exception;

import io.netty.handler.codec.CodecException;

public class CodecErrorException extends NetProtocolErrorException {
    public CodecErrorException(CodecException throwable) {
        super(throwable.getCause() != null ? throwable.getCause().getMessage() : throwable.getMessage());
    }
}
