/*
 * Funnels failures on a channel, whether thrown inbound or from a failed write, into one handling
 * path. Every failure first releases the channel's attachments. I/O errors then close the channel.
 * Other errors are mapped to an error code and sent to the client as an error response, but only
 * while the channel is still open and active.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.CodecException;

import java.io.IOException;

import kd.bos.xcache.server.exception.CacheServerRuntimeException;
import kd.bos.xcache.server.exception.CodecErrorException;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.exception.ErrorCodeException;
import kd.bos.xcache.server.protocol.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandler extends ChannelDuplexHandler {

    private static final Logger log = LoggerFactory.getLogger(ExceptionHandler.class);

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        doExceptionCaught(ctx, cause);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        // Wrapping the promise routes failed writes that pass through this handler into the same
        // handling as inbound exceptions.
        ctx.write(msg, promise.addListener(future -> {
            if (!future.isSuccess()) {
                doExceptionCaught(ctx, future.cause());
            }
        }));
    }

    public void doExceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // clear
        ReleasableAttachmentUtil.clearAll(ctx.channel());

        if (cause instanceof IOException) {
            if (ctx.channel().isActive() && ctx.channel().isOpen()) {
                ctx.channel().close();

                // Compares exact classes, so only a plain IOException counts as the client
                // closing; a subclass is logged as a warning with its stack trace.
                if (IOException.class.getCanonicalName().equals(cause.getClass().getCanonicalName())) {
                    if (log.isInfoEnabled()) {
                        log.info(String.format("Close connection %s because client already closed", ctx.channel()));
                    }
                } else {
                    if (log.isWarnEnabled()) {
                        log.warn(String.format("Close connection %s because of error: %s.", ctx.channel(), cause.getMessage()), cause);
                    }
                }
            }
        } else {
            // response error result
            if (!ctx.channel().isOpen() || !ctx.channel().isActive()) {
                if (log.isErrorEnabled()) {
                    log.error(String.format("UnExcepted channel[%s] status %s", ctx.channel(), cause));
                }
                return;
            }
            // With no ErrorCodeException in the cause chain, this falls back to the generic ERROR
            // code and formats the cause's message into it.
            ErrorCodeException codeException = getErrorCodeException(cause);
            int status = codeException != null ? codeException.getErrorCode().getCode() : ErrorCode.ERROR.getCode();
            String message = codeException != null ? codeException.getMessage() : ErrorCode.ERROR.format(cause != null ? cause.getMessage() : "");

            // Generic errors are logged with their stack trace, CacheServerRuntimeException codes
            // at info without it, and any other coded error is not logged.
            if (status == ErrorCode.ERROR.getCode()) {
                log.warn(message, cause);
            } else if (codeException instanceof CacheServerRuntimeException) {
                log.info(message);
            }

            ctx.channel().writeAndFlush(Response.builder().status(status).error(message).build());
        }

    }

    /**
     * Walks the cause chain until it finds a coded exception or a Netty CodecException, which is
     * wrapped; e.g. a RuntimeException caused by a CodecException yields a CodecErrorException,
     * and a chain with neither yields null.
     */
    private ErrorCodeException getErrorCodeException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        if (throwable instanceof ErrorCodeException) {
            return (ErrorCodeException) throwable;
        }

        if (throwable instanceof CodecException) {
            return new CodecErrorException((CodecException) throwable);
        }

        return getErrorCodeException(throwable.getCause());
    }

}
