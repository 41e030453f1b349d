/*
 * Collects counters for the periodic eviction and expired-cache sweeps and publishes them as
 * gauges of the timer group. Each gauge reads its counter live when polled, so no snapshot is
 * kept.
 */
package kd.bos.xcache.server.schedule;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import kd.bos.xcache.server.config.Metrics;
import kd.bos.xcache.server.metric.DefaultGaugeSet;

/**
 * Counters of the scheduled tasks.
 */
public class TimerMetrics extends DefaultGaugeSet {

  private final LongAdder evictionCache = new LongAdder();

  /**
   * Stays 0 until the first eviction, then holds the epoch millis of the latest one.
   */
  private final AtomicLong evictionCacheLastUpdate = new AtomicLong();

  private final LongAdder clearExpireCache = new LongAdder();

  public TimerMetrics() {
    super(Metrics.GROUP_OF_TIMER);
    // Method references are registered, not values, so every poll sees the current sum or
    // timestamp.
    gauges.put(Metrics.TIMER_EVICTION_CACHE, evictionCache::sum);
    gauges.put(Metrics.TIMER_EVICTION_CACHE_LAST_MILLIS, evictionCacheLastUpdate::get);
    gauges.put(Metrics.TIMER_CLEAR_EXPIRE_CACHE, clearExpireCache::sum);
  }

  public void incrementEvictionCacheCount() {
    evictionCache.increment();
    // Set after the increment, so a reader may briefly see the new count with the previous time.
    evictionCacheLastUpdate.set(System.currentTimeMillis());
  }

  /**
   * Adds the number of expired caches one sweep removed.
   */
  public void addClearExpireCacheCount(long count) {
    clearExpireCache.add(count);
  }
}
