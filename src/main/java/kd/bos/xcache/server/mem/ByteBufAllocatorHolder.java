/*
 * Builds the limited allocator proxy for a given byte capacity and hands it out as a plain
 * PooledByteBufAllocator. Memory statistics are forwarded unchanged to the proxy, which reads them
 * from its limiter. Construction needs MetricsCenter to be initialised first, because the proxy
 * registers its gauges while it is being built.
 */
package kd.bos.xcache.server.mem;

import io.netty.buffer.PooledByteBufAllocator;

import kd.bos.xcache.server.invoker.CommandInvokers;

public class ByteBufAllocatorHolder implements AllocatorMemoryStats {

    private ByteBufAllocatorProxy allocator;

    public static ByteBufAllocatorHolder create(long capacity, CommandInvokers commandInvokers) {
        return new ByteBufAllocatorHolder(capacity, commandInvokers);
    }

    private ByteBufAllocatorHolder(long capacity, CommandInvokers commandInvokers) {
        this.allocator = new ByteBufAllocatorProxy(capacity, commandInvokers);
    }

    public PooledByteBufAllocator getAllocator() {
        return allocator;
    }

    @Override
    public long max() {
        return allocator.max();
    }

    @Override
    public long used() {
        return allocator.used();
    }

    @Override
    public long peak() {
        return allocator.peak();
    }
}
