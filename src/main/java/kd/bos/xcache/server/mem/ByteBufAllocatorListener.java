/*
 * Callback invoked with each buffer the allocator proxy hands out, just after allocation and
 * before the buffer reaches the caller; its class is named by server configuration.
 */
package kd.bos.xcache.server.mem;

import io.netty.buffer.ByteBuf;

public interface ByteBufAllocatorListener {

    void onAllocated(ByteBuf buf);
}
