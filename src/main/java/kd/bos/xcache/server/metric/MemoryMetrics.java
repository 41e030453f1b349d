package kd.bos.xcache.server.metric;

import com.codahale.metrics.Gauge;

import kd.bos.xcache.server.util.Sizes;

/**
 * JVM heap figures, read fresh on each query. Used memory is committed heap minus free heap, so
 * uncommitted space is excluded.
 */
public class MemoryMetrics extends DefaultGaugeSet {

    public MemoryMetrics() {
        super("memory");
        gauges.put("maxmemory", (Gauge) () -> Runtime.getRuntime().maxMemory());
        gauges.put("maxmemory_human", (Gauge) () -> Sizes.format(Runtime.getRuntime().maxMemory()));
        gauges.put("total_memory", (Gauge) () -> Runtime.getRuntime().totalMemory());
        gauges.put("total_memory_human", (Gauge) () -> Sizes.format(Runtime.getRuntime().totalMemory()));
        gauges.put("used_memory", (Gauge) () -> usedMemory());
        gauges.put("used_memory_human", (Gauge) () -> Sizes.format(usedMemory()));
    }

    private static long usedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
}
