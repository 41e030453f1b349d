/*
 * Checks every second whether the data allocator or the JVM heap has passed its watermark, and
 * evicts cache through a ResetMemoryCommand when it has. The watermarks depend on whether a disk
 * swap directory is configured. Data memory above its high mark is brought down to its low mark.
 * When the heap is high and data is at least at its low mark, data is brought 10 points below that
 * mark. On the no-action path the next check is scheduled directly, and on the eviction paths it
 * is scheduled from the reset command's success callback.
 */
package kd.bos.xcache.server.schedule;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.xcache.server.ServerContext;
import kd.bos.xcache.server.cmd.model.ResetMemoryCommand;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.util.Sizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每秒检查堆内存及data内存占用, 超过水位时淘汰缓存
 */
public class HeapMemoryCheckerTask extends PeriodFixedScheduleTask {

  private static final Logger log = LoggerFactory.getLogger(HeapMemoryCheckerTask.class);
  /**
   * Heap watermark percentage: 80 with swap, 90 without.
   */
  private final int highestThresholdPercent;
  private final int dataHighestThresholdPercent;
  private final int dataLowerThresholdPercent;
  /**
   * Read once at construction. Per MemoryUsage, getMax() is -1 when the maximum is undefined.
   */
  public final long maxHeapMemory;

  private final MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();

  public HeapMemoryCheckerTask(ServerContext serverContext,
      ScheduledExecutorService scheduledExecutorService, TimerMetrics timerMetrics) {
    // Runs on a fixed period of 1 second, through the parent task.
    super(serverContext, scheduledExecutorService, timerMetrics, TimeUnit.SECONDS, 1L);
    this.maxHeapMemory = memoryMXBean.getHeapMemoryUsage().getMax();
    this.highestThresholdPercent =
        ServerPlatform.diskSwapDirectory().isPresent() ? 80 : 90;

    //如果配置了swap, 则data 高水位为70, 低水位为55; 否则高水位为80, 低水位为65
    this.dataHighestThresholdPercent = ServerPlatform.diskSwapDirectory().isPresent() ? 70 : 80;
    // Low mark is 15 points under the high mark: 55 with swap, 65 without.
    this.dataLowerThresholdPercent = dataHighestThresholdPercent - 15;



  }

  @Override
  public void run() {
    MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
    long usedHeapMemory = heapMemoryUsage.getUsed();
    // The data high mark is tested first, so it wins over the heap check. For example, with swap,
    // data at 72% resets to 55%, while the heap at 85% with data at 60% resets data to 45%.
    if (isDataMemoryReachThreshold(dataHighestThresholdPercent)) {
      doResetMemory(usedHeapMemory,
              dataLowerThresholdPercent);
    } else if (isReachThreshold(usedHeapMemory, highestThresholdPercent) &&  isDataMemoryReachThreshold(dataLowerThresholdPercent)) {
      //堆内存达到高水位且data达到低水位时, data 比低水位再多减少10%
      doResetMemory(usedHeapMemory, dataLowerThresholdPercent - 10);
    } else {
      if (log.isDebugEnabled()) {
        log.debug(String.format(
            "Max heap memory : %s, used %s, data(allocator) used %s, do nothing.",
            Sizes.format(maxHeapMemory),
            Sizes.format(usedHeapMemory),
            Sizes.format(serverContext.getMemoryStats().used())
        ));
      }
      // Only the idle branch schedules here. The reset branches re-arm inside the invoker
      // callback.
      schedule();
    }
  }

  private void doResetMemory(long usedHeapMemory, int resetPercent) {
    if (log.isDebugEnabled()) {
      log.debug(String.format(
          "Max heap memory : %s, used %s, data(allocator) used %s, try to decrease to %s.",
          Sizes.format(maxHeapMemory),
          Sizes.format(usedHeapMemory),
          Sizes.format(serverContext.getMemoryStats().used()),
          Sizes.format(Sizes
              .percent(serverContext.getMemoryStats().max(),
                  resetPercent))));
    }
    // The next check is queued only from the success callback, after the reset returns its long
    // value. That value is logged as the amount reset, and each completed reset bumps the eviction
    // metric once.
    serverContext.getCommandInvokers().newLongInvoker(new ResetMemoryCommand(resetPercent))
        .onError(defaultErrorHandler).invoke(value -> {
      schedule();
      metrics.incrementEvictionCacheCount();
      if (log.isDebugEnabled()) {
        log.debug(String.format("Reset %s caches.", Sizes.format(value)));
      }
    });
  }

  private boolean isDataMemoryReachThreshold(int threshold) {
    // Compares bytes used by the data allocator against the given percentage of the allocator's
    // own max, not the heap.
    return serverContext.getMemoryStats().used() >= Sizes
            .percent(serverContext.getMemoryStats().max(), threshold);
  }

  // 阈值按扣除平台预留内存后的最大堆内存计算
  private boolean isReachThreshold(long usedHeapMemory, int threshold) {
    // The platform overhead is subtracted before the percentage is taken, so the heap mark is hit
    // earlier than the same percentage of the raw max heap.
    return usedHeapMemory >= Sizes.percent(maxHeapMemory - ServerPlatform.overheadMemory(), threshold);
  }

}
