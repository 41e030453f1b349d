package kd.bos.xcache.server.schedule;

import com.codahale.metrics.Gauge;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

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
    super("timer");
    gauges.put("timer_eviction_cache", (Gauge) evictionCache::sum);
    gauges.put("timer_eviction_cache_last_millis", (Gauge) evictionCacheLastUpdate::get);
    gauges.put("timer_clear_expire_cache", (Gauge) clearExpireCache::sum);
  }

  public void incrementEvictionCacheCount() {
    evictionCache.increment();
    evictionCacheLastUpdate.set(System.currentTimeMillis());
  }

  /**
   * Adds the number of expired caches one sweep removed.
   */
  public void addClearExpireCacheCount(long count) {
    clearExpireCache.add(count);
  }
}
