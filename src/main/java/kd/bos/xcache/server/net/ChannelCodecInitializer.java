/*
 * Supplies a protocol's named encoder and decoder handlers; ServerChannelInitializer adds each
 * pair to every new channel's pipeline in list order.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public interface ChannelCodecInitializer {

    List<Pair<String, ChannelOutboundHandlerAdapter>> encoders();

    List<Pair<String, ChannelInboundHandlerAdapter>> decoders();
}
