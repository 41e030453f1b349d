/*
 * Sets up a channel's map of releasable attachments when the channel registers and clears every
 * attachment when it unregisters. It keeps no state of its own, so one shared instance serves
 * every pipeline.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Gives each channel its map of releasable attachments for as long as the channel is registered.
 */
@ChannelHandler.Sharable
public class ChannelLifeHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        ReleasableAttachmentUtil.channelInit(ctx.channel());
        super.channelRegistered(ctx);
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        ReleasableAttachmentUtil.clearAll(ctx.channel());
        super.channelUnregistered(ctx);
    }
}
