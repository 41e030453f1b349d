/*
 * Holds one shared instance whose prefix is fixed when the class loads, and makes thread factories
 * from it.
 */
package kd.bos.xcache.server.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names every server thread with one global prefix.
 */
public class ThreadFactories {

  private static final ThreadFactories INSTANCE = new ThreadFactories("xcache-");

  private final String globalPrefix;

  private ThreadFactories(String globalPrefix) {
    this.globalPrefix = globalPrefix;
  }

  public static ThreadFactories get() {
    return INSTANCE;
  }

  public String getGlobalPrefix() {
    return globalPrefix;
  }

  /**
   * Threads are named global prefix + prefix + a counter, and are daemons.
   */
  public ThreadFactory newNamedDaemon(String prefix) {
    // Each factory has its own counter starting at 1. Example: prefix schedule-task- gives
    // xcache-schedule-task-1, then xcache-schedule-task-2.
    AtomicInteger counter = new AtomicInteger();
    return runnable -> {
      Thread thread = new Thread(runnable, globalPrefix + prefix + counter.incrementAndGet());
      // Daemon threads do not keep the JVM running once all non-daemon threads end.
      thread.setDaemon(true);
      return thread;
    };
  }
}
