/*
 * Owns a single-thread scheduled executor, whose threads are named from the shared thread prefix,
 * and the timer metrics its tasks report to. start registers the metrics and queues the first run
 * of each task. Each task then keeps itself going through schedule, and stop ends the cycle by
 * shutting the executor down, after which schedule queues nothing.
 */
package kd.bos.xcache.server.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.xcache.server.ServerContext;
import kd.bos.xcache.server.cmd.model.ClearExpireCommand;
import kd.bos.xcache.server.common.ThreadFactories;
import kd.bos.xcache.server.metric.MetricsCenter;

/**
 * Runs the periodic work of the server on one daemon thread: the memory checker and the sweep of
 * expired caches.
 */
public class ScheduleTaskManager {

  private final ServerContext serverContext;
  private final ScheduledExecutorService scheduledExecutorService;
  private final TimerMetrics timerMetrics;

  public ScheduleTaskManager(ServerContext serverContext) {
    this.serverContext = serverContext;
    this.scheduledExecutorService = Executors
        .newSingleThreadScheduledExecutor(ThreadFactories.get().newNamedDaemon("schedule-task-"));
    this.timerMetrics = new TimerMetrics();
  }

  public void start() {
    // Registered before any task is queued, so the metrics are in place before the first report.
    MetricsCenter.get().register(timerMetrics);
    new HeapMemoryCheckerTask(serverContext, scheduledExecutorService, timerMetrics).schedule();
    // The first sweep runs one second after start, not at once.
    new ClearExpireTask(serverContext, scheduledExecutorService, timerMetrics).schedule();
  }

  /**
   * Safe to call more than once. Runs already scheduled are dropped too.
   */
  public void stop() {
    scheduledExecutorService.shutdownNow();
  }

  /**
   * Removes expired caches every second, so they do not hold memory until they are read.
   */
  private static class ClearExpireTask extends PeriodFixedScheduleTask {

    ClearExpireTask(ServerContext serverContext,
        ScheduledExecutorService scheduledExecutorService, TimerMetrics timerMetrics) {
      super(serverContext, scheduledExecutorService, timerMetrics, TimeUnit.SECONDS, 1L);
    }

    @Override
    public void run() {
      // The sweep runs as a ClearExpireCommand through the server's invokers; its long result is
      // added to the clear-expire count.
      serverContext.getCommandInvokers().newLongInvoker(new ClearExpireCommand())
          .onError(defaultErrorHandler).invoke(value -> {
        // Rescheduling comes before the metric update, so an exception while recording does not
        // stop the cycle; on an invoke error the default handler reschedules instead.
        schedule();
        metrics.addClearExpireCacheCount(value);
      });
    }
  }
}
