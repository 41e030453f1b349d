/*
 * Closes a connection once nothing has been read from it for the configured number of seconds, and
 * logs the closed channel at info level.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class ConnectionIdleHandler extends IdleStateHandler {

    private static final Logger log = LoggerFactory.getLogger(ConnectionIdleHandler.class);

    public ConnectionIdleHandler(int readIdleSeconds) {
        // Write and all-idle timeouts are zero, which disables them, so only reader-idle events
        // reach channelIdle.
        super(readIdleSeconds, 0, 0, TimeUnit.SECONDS);
    }

    @Override
    protected final void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt) throws Exception {
        assert evt.state() == IdleState.READER_IDLE;

        if (log.isInfoEnabled()) {
            log.info(String.format("Close connection %s because read idle timeout", ctx.channel()));
        }
        ctx.close();
    }
}
