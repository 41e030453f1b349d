/*
 * Exposes JVM heap figures from Runtime in the memory group: maximum, committed and in-use bytes,
 * each also formatted by Sizes.format. Every value is recomputed on each gauge read.
 */
package kd.bos.xcache.server.metric;

import kd.bos.xcache.server.config.Metrics;
import kd.bos.xcache.server.util.Sizes;

public class MemoryMetrics extends DefaultGaugeSet {

    public MemoryMetrics() {
        super(Metrics.GROUP_OF_MEMORY);
        gauges.put(Metrics.MAX_MEMORY, () -> Runtime.getRuntime().maxMemory());
        gauges.put(Metrics.MAX_MEMORY_HUMAN, () -> Sizes.format(Runtime.getRuntime().maxMemory()));
        gauges.put(Metrics.TOTAL_MEMORY, () -> Runtime.getRuntime().totalMemory());
        gauges.put(Metrics.TOTAL_MEMORY_HUMAN, () -> Sizes.format(Runtime.getRuntime().totalMemory()));
        gauges.put(Metrics.USED_MEMORY, () -> usedMemory());
        gauges.put(Metrics.USED_MEMORY_HUMAN, () -> Sizes.format(usedMemory()));
    }

    /**
     * In-use heap is committed minus free; for example, 512 MB committed with 200 MB free gives
     * 312 MB.
     */
    private static long usedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
}
