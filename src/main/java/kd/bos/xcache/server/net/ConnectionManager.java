/*
 * Tracks accepted channels in a Netty channel group so that shutdown can close them together.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.EventExecutor;

public class ConnectionManager {

    private final ChannelGroup channelGroup;

    private ConnectionManager(EventExecutor eventExecutor) {
        // Netty's default group also drops a channel on its own once that channel closes.
        this.channelGroup = new DefaultChannelGroup(eventExecutor);
    }

    public static ConnectionManager create(EventExecutor eventExecutor) {
        return new ConnectionManager(eventExecutor);
    }

    public void add(Channel channel) {
        channelGroup.add(channel);
    }

    public void remove(Channel channel) {
        channelGroup.remove(channel);
    }

    public void closeAll() {
        // Blocks until every channel's close finishes, ignoring thread interrupts.
        channelGroup.close().awaitUninterruptibly();
    }
}
