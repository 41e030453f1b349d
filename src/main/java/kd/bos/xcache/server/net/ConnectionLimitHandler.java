/*
 * Enforces the server's admission rules as each connection becomes active. If the server is
 * offline or the connection is past the limit, the client gets an error response and the channel
 * closes after it is written; accepted channels are registered with the ConnectionManager. Every
 * inactive channel is removed from the manager and decrements the counter, so channelActive must
 * increment once for each channel, rejected or not. One instance serves all channels, hence the
 * atomic counter.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.xcache.server.ServerContext;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class ConnectionLimitHandler extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(ConnectionLimitHandler.class);

    private final ServerContext context;
    /**
     * Compared with the count before this channel is added, so it is the number of channels
     * allowed at once.
     */
    private final long maxConnection;
    /**
     * Counts every active channel, rejected ones included; each inactive channel decrements it
     * once.
     */
    private AtomicLong connectionCount = new AtomicLong(0);


    public ConnectionLimitHandler(ServerContext context, long maxConnection) {
        this.context = context;
        this.maxConnection = maxConnection;

        if (log.isInfoEnabled()) {
            log.info(String.format("Max connections: %s", maxConnection));
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Creating connection: %s/%s.", connectionCount.get(), maxConnection));
        }

        // is server offline
        if (context.isOffline()) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Server is in offline mode, so close this connection[%s]", ctx.channel()));
            }
            // Counted too, as channelInactive decrements for it.
            connectionCount.incrementAndGet();
            ctx.writeAndFlush(Response.error(ErrorCode.SERVER_IS_OFFLINE)).addListener(ChannelFutureListener.CLOSE);
            return;
        }

        // connection too much
        if (connectionCount.getAndIncrement() >= maxConnection) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Connection too much[%s], so close this connection[%s]", maxConnection, ctx.channel()));
            }
            ctx.writeAndFlush(Response.error(ErrorCode.TOO_MANY_CONNECTIONS)).addListener(ChannelFutureListener.CLOSE);
            return;
        }

        // connection ok, add new connection to manager
        context.getConnectionManager().add(ctx.channel());

        // Only accepted channels pass channelActive on to later handlers.
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        context.getConnectionManager().remove(ctx.channel());
        connectionCount.decrementAndGet();
        if (log.isDebugEnabled()) {
            log.debug(String.format("Closed connection: %s/%s.", connectionCount.get(), maxConnection));
        }
    }
}
