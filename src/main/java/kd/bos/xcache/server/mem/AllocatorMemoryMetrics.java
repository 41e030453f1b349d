package kd.bos.xcache.server.mem;

import com.codahale.metrics.Gauge;

import io.netty.buffer.XCacheMemoryLimiter;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import kd.bos.xcache.server.metric.DefaultGaugeSet;
import kd.bos.xcache.server.util.Sizes;

/**
 * Gauges read the limiter on every query, so values are live. Shares group "memory" with
 * MemoryMetrics, so keys must stay distinct or one set overwrites the other.
 */
public class AllocatorMemoryMetrics extends DefaultGaugeSet {

    private final LongAdder outOfMemory = new LongAdder();

    /**
     * Stays 0 until the first recorded failure, then holds the epoch millis of the latest one.
     */
    private final AtomicLong lastUpdate = new AtomicLong();

    public AllocatorMemoryMetrics(XCacheMemoryLimiter limiter) {
        super("memory");
        gauges.put("allocator_max_memory", (Gauge) limiter::limit);
        gauges.put("allocator_max_memory_human", (Gauge) () -> Sizes.format(limiter.limit()));
        gauges.put("allocator_used_memory", (Gauge) limiter::used);
        gauges.put("allocator_used_memory_human", (Gauge) () -> Sizes.format(limiter.used()));
        gauges.put("allocator_peak_memory", (Gauge) limiter::peak);
        gauges.put("allocator_peak_memory_human", (Gauge) () -> Sizes.format(limiter.peak()));
        gauges.put("allocator_out_of_memory", (Gauge) outOfMemory::sum);
        gauges.put("allocator_out_of_memory_last_millis", (Gauge) lastUpdate::get);
    }

    public void incrementOutOfMemoryCount() {
        outOfMemory.increment();
        lastUpdate.set(System.currentTimeMillis());
    }
}
