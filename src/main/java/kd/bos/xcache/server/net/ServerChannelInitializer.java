/*
 * Builds the pipeline for each accepted connection. Inbound events flow from the head logger
 * through optional global traffic shaping, the life and idle handlers, the connection limit check,
 * the protocol decoders and the request handler to the exception handler. Responses flow back
 * toward the head through the encoders. The connection limiter, life handler and traffic shaper
 * are single instances shared by every channel; the idle, request and exception handlers are
 * created per channel.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.traffic.GlobalTrafficShapingHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.ScheduledExecutorService;

import kd.bos.xcache.server.ServerContext;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.net.redis.RedisChannelInitializer;

import org.apache.commons.lang3.tuple.Pair;

public class ServerChannelInitializer extends ChannelInitializer<Channel> {

    private final ServerContext context;
    private final ChannelLifeHandler lifeHandler;
    private final ConnectionLimitHandler limitHandler;
    private final ChannelCodecInitializer codecInitializer;

    private final GlobalTrafficShapingHandler globalTrafficShapingHandler;

    public ServerChannelInitializer(ServerContext context, ScheduledExecutorService executor) {
        this.context = context;
        this.limitHandler = new ConnectionLimitHandler(context, ServerPlatform.maxConnection());
        this.lifeHandler = new ChannelLifeHandler();
        this.codecInitializer = new RedisChannelInitializer();
        // Netty takes these as write limit, read limit and check interval, plus a maximum wait of
        // 60000 ms for any delay; the limits apply across all channels together.
        this.globalTrafficShapingHandler = new GlobalTrafficShapingHandler(executor,
                ServerPlatform.globalTrafficOutLimitInBytes(), ServerPlatform.globalTrafficInLimitInBytes(),
                ServerPlatform.globalTrafficLimitCheckInterval(), 60000);
    }

    @Override
    protected void initChannel(Channel ch) {
        // init client info
        initClientInfo(ch);
        ch.pipeline().addLast(HandlerNames.HEAD_DEBUG_LOGGER.name(), new LoggingHandler(LogLevel.DEBUG));

        // 在pipeline链条的前部加上流量整形handler

        if (ServerPlatform.isGlobalTrafficLimitEnabled()) {
            ch.pipeline().addLast(HandlerNames.GLOBAL_TRAFFIC_SHAPING_HANDLER.name(), globalTrafficShapingHandler);
        }

        //1. lifeHandler 2.ConnectionIdleHandler 3.encoder 4.limitHandler 5.decoder 6.requestHandler

        ch.pipeline().addLast(HandlerNames.CHANNEL_LIFE_HANDLER.name(), lifeHandler);
        // A new instance per channel, because Netty's idle state handler keeps its timers in its
        // own fields.
        ch.pipeline().addLast(new ConnectionIdleHandler(ServerPlatform.maxReadIdleSeconds()));

        addEncoders(ch.pipeline());

        // Placed after the encoders so the error responses it writes through its own context pass
        // through them on the way out.
        ch.pipeline().addLast(HandlerNames.CONNECTION_LIMIT_HANDLER.name(), limitHandler);

        addDecoders(ch.pipeline());

        ch.pipeline().addLast(HandlerNames.REQUEST_HANDLER.name(), new RequestHandler(context));
        // Because it follows the request handler, it receives the exceptions that handler throws.
        ch.pipeline().addLast(HandlerNames.EXCEPTION_HANDLER.name(), new ExceptionHandler());

        ch.pipeline().addLast(HandlerNames.TAIL_DEBUG_LOGGER.name(), new LoggingHandler(LogLevel.DEBUG));
    }

    private static void initClientInfo(Channel ch) {
        ClientInfo clientInfo = ClientInfo.LOCAL;
        // Channels whose remote address is not an InetSocketAddress, such as local ones, keep
        // ClientInfo.LOCAL.
        if (ch.remoteAddress() instanceof InetSocketAddress) {
            InetSocketAddress address = (InetSocketAddress) ch.remoteAddress();
            clientInfo = new ClientInfo(address.getHostString(), address.getPort());
        }
        ch.attr(AttachmentKey.CLIENT_INFO).set(clientInfo);
    }

    protected void addDecoders(ChannelPipeline pipeline) {
        for (Pair<String, ChannelInboundHandlerAdapter> each : codecInitializer.decoders()) {
            pipeline.addLast(each.getKey(), each.getValue());
        }
    }

    protected void addEncoders(ChannelPipeline pipeline) {
        for (Pair<String, ChannelOutboundHandlerAdapter> each : codecInitializer.encoders()) {
            pipeline.addLast(each.getKey(), each.getValue());
        }
    }
}
