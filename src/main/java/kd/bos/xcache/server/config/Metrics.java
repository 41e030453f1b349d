/*
 * Names of metric keys reported by the cache server. They are grouped into memory, timer and
 * server figures and share a common domain and server prefix.
 */
package kd.bos.xcache.server.config;

public class Metrics {

  private Metrics() {
  }

  public static final String DOMAIN = "kd.metrics";

  /**
   * Resolves to kd.metrics.xcache-server. and ends in a dot, so a group or key name can be
   * appended directly.
   */
  public static final String XCACHE_PREFIX = DOMAIN + ".xcache-server.";

  public static final String GROUP_OF_MEMORY = "memory";

  public static final String GROUP_OF_TIMER = "timer";

  public static final String GROUP_OF_SERVER = "server";


  // ---------------- 内存
  public static final String MAX_MEMORY = "maxmemory";

  /**
   * Each _human key pairs with the raw key of the same stem, for example maxmemory and
   * maxmemory_human.
   */
  public static final String MAX_MEMORY_HUMAN = "maxmemory_human";

  public static final String TOTAL_MEMORY = "total_memory";

  public static final String TOTAL_MEMORY_HUMAN = "total_memory_human";

  public static final String USED_MEMORY = "used_memory";
  public static final String USED_MEMORY_HUMAN = "used_memory_human";

  public static final String ALLOCATOR_MAX_MEMORY = "allocator_max_memory";

  public static final String ALLOCATOR_MAX_MEMORY_HUMAN = "allocator_max_memory_human";
  public static final String ALLOCATOR_USED_MEMORY = "allocator_used_memory";
  public static final String ALLOCATOR_USED_MEMORY_HUMAN = "allocator_used_memory_human";

  public static final String ALLOCATOR_PEAK_MEMORY = "allocator_peak_memory";
  public static final String ALLOCATOR_PEAK_MEMORY_HUMAN = "allocator_peak_memory_human";

  public static final String ALLOCATOR_OUT_OF_MEMORY = "allocator_out_of_memory";
  /**
   * Carries the same _last_millis suffix as the eviction timer key below.
   */
  public static final String ALLOCATOR_OUT_OF_MEMORY_LAST_MILLIS =
      "allocator_out_of_memory_last_millis";

  // ------------------ 定时任务
  // 清理过期缓存
  public static final String TIMER_CLEAR_EXPIRE_CACHE = "timer_clear_expire_cache";

  // 淘汰缓存
  public static final String TIMER_EVICTION_CACHE = "timer_eviction_cache";

  public static final String TIMER_EVICTION_CACHE_LAST_MILLIS = "timer_eviction_cache_last_millis";


  // ------------------- 服务器信息

  // 运行模式
  public static final String SERVER_XCACHE_MODE = "xcache_mode";

  public static final String SERVER_TCP_PORT = "tcp_port";

  public static final String SERVER_UPTIME_IN_SECONDS = "update_in_seconds";

  public static final String SERVER_UPTIME_IN_DAYS = "update_in_days";
}
