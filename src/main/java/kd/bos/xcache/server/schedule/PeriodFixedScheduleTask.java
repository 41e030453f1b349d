/*
 * Base for repeating server tasks that reschedule themselves instead of using a fixed-rate
 * schedule. A subclass's run starts its work and, when that work ends, calls schedule to queue one
 * more run after the period. Since the next run is queued only after the current one finishes,
 * runs do not overlap, and slow work pushes back the next start. Subclasses get the server
 * context, the shared timer metrics and a ready error handler.
 */
package kd.bos.xcache.server.schedule;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.xcache.server.ServerContext;
import kd.bos.xcache.server.invoker.InvokeFailedHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A task run with a fixed delay: each run calls schedule() for the next one when its work ends.
 */
public abstract class PeriodFixedScheduleTask implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(PeriodFixedScheduleTask.class);

  protected final ServerContext serverContext;
  protected final TimerMetrics metrics;
  /**
   * Logs the failure and schedules the next run, so a failed command does not end the cycle.
   */
  protected final InvokeFailedHandler defaultErrorHandler;

  private final ScheduledExecutorService scheduledExecutorService;
  private final TimeUnit unit;
  /**
   * Measured in unit. Example: 1 with SECONDS leaves one second between the end of one run and the
   * start of the next.
   */
  private final long period;

  protected PeriodFixedScheduleTask(ServerContext serverContext,
      ScheduledExecutorService scheduledExecutorService, TimerMetrics metrics, TimeUnit unit,
      long period) {
    this.serverContext = serverContext;
    this.scheduledExecutorService = scheduledExecutorService;
    this.metrics = metrics;
    this.unit = unit;
    this.period = period;
    // Logs only the message, not the stack trace.
    this.defaultErrorHandler = e -> {
      log.warn(e.getMessage());
      schedule();
    };
  }

  /**
   * Schedules one run after the period. Does nothing once the executor is shut down, since
   * callbacks may still arrive after that.
   */
  protected void schedule() {
    if (!scheduledExecutorService.isShutdown()) {
      scheduledExecutorService.schedule(this, period, unit);
    }
  }
}
