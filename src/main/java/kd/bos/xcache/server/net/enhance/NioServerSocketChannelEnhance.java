package kd.bos.xcache.server.net.enhance;

import io.netty.channel.socket.nio.NioServerSocketChannel;

/**
 * The server channel type the bootstrap binds; it adds nothing to NioServerSocketChannel yet.
 */
public class NioServerSocketChannelEnhance extends NioServerSocketChannel {
}
