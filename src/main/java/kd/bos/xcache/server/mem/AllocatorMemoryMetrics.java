/*
 * Publishes the memory limiter's limit, used bytes and peak bytes as gauges in the memory group,
 * each one both raw and formatted by Sizes.format. It also publishes a count of allocation
 * failures and the time of the latest one. Gauges read the limiter on every read, so values are
 * live, and the failure figures are fed through incrementOutOfMemoryCount.
 */
package kd.bos.xcache.server.mem;

import io.netty.buffer.XCacheMemoryLimiter;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import kd.bos.xcache.server.config.Metrics;
import kd.bos.xcache.server.metric.DefaultGaugeSet;
import kd.bos.xcache.server.util.Sizes;

public class AllocatorMemoryMetrics extends DefaultGaugeSet {

    /**
     * ByteBufAllocatorProxy bumps this once per failed allocation request, not once per retry.
     */
    private final LongAdder outOfMemory = new LongAdder();

    /**
     * Wall-clock millis of the most recent failure; it stays 0 until the first one.
     */
    private final AtomicLong lastUpdate = new AtomicLong();

    public AllocatorMemoryMetrics(XCacheMemoryLimiter limiter) {
        super(Metrics.GROUP_OF_MEMORY);
        gauges.put(Metrics.ALLOCATOR_MAX_MEMORY, limiter::limit);
        gauges.put(Metrics.ALLOCATOR_MAX_MEMORY_HUMAN, () -> Sizes.format(limiter.limit()));
        gauges.put(Metrics.ALLOCATOR_USED_MEMORY, limiter::used);
        gauges.put(Metrics.ALLOCATOR_USED_MEMORY_HUMAN, () -> Sizes.format(limiter.used()));
        gauges.put(Metrics.ALLOCATOR_PEAK_MEMORY, limiter::peak);
        gauges.put(Metrics.ALLOCATOR_PEAK_MEMORY_HUMAN, () -> Sizes.format(limiter.peak()));
        gauges.put(Metrics.ALLOCATOR_OUT_OF_MEMORY, outOfMemory::sum);
        gauges.put(Metrics.ALLOCATOR_OUT_OF_MEMORY_LAST_MILLIS, lastUpdate::get);
    }

    /**
     * The two updates are separate lock-free writes, so a reader may see the new count before the
     * new timestamp.
     */
    public void incrementOutOfMemoryCount() {
        outOfMemory.increment();
        lastUpdate.set(System.currentTimeMillis());
    }
}
