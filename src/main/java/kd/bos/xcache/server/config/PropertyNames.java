/*
 * Names of the configuration properties read for the cache server; all but one are built from the
 * xcache. prefix.
 */
package kd.bos.xcache.server.config;

public class PropertyNames {

  private PropertyNames() {
  }

  /**
   * Changing this prefix renames every configuration key built from it, but not the Netty property
   * name.
   */
  public static final String NAME_PREFIX = "xcache.";
  /**
   * Each prefixed constant is the prefix plus a suffix, so SERVER_PORT resolves to
   * xcache.server_port.
   */
  public static final String SERVER_PORT = NAME_PREFIX + "server_port";

  public static final String GLOBAL_PARTITION_SIZE = NAME_PREFIX + "partition_size";

  /**
   * 访问服务的密码
   */
  public static final String PASSWORD = NAME_PREFIX + "password";

  /**
   * 允许的最大连接数量
   */
  public static final String MAX_CONNECTIONS = NAME_PREFIX + "max_connections";

  /**
   * 默认的过期时间(秒)
   */
  public static final String DEFAULT_EXPIRE_SECONDS = NAME_PREFIX + "default_expire_seconds";

  /**
   * 最大过期时间(秒)
   */
  public static final String MAX_EXPIRE_SECONDS = NAME_PREFIX + "max_expire_seconds";

  // 连接读空闲的最长时间(秒)
  public static final String MAX_CONNECTION_READ_IDLE_SECONDS =
      NAME_PREFIX + "max_connection_read_idle_seconds";

  public static final String DISPATCH_WITH_EXTRA_THREAD =
      NAME_PREFIX + "dispatch_with_extra_thread";

  public static final String CONFIG = NAME_PREFIX + "config";

  public static final String SERVER_TEST_MODE = NAME_PREFIX + "server_test_mode";

  /**
   * This is the only name without the xcache. prefix; io.netty.availableProcessors is the system
   * property Netty reads to override its count of available processors.
   */
  public static final String IO_NETTY_AVAILABLE_PROCESSORS = "io.netty.availableProcessors";

  // 配置缓存可以使用的内存量
  public static final String ALLOCATOR_CAPACITY_PERCENT =
      NAME_PREFIX + "allocator_capacity_percent";

  // 配置慢日志
  public static final String SLOWLOG_LOG_SLOWER_THAN_MICROSECONDS =
      NAME_PREFIX + "slowlog_log_slower_than_microseconds";
  public static final String SLOWLOG_MAX_LEN = NAME_PREFIX + "slowlog_max_len";

  // 配置 AllocatorListener
  public static final String ALLOCATOR_LISTENTER = NAME_PREFIX + "allocator_listener";

  public static final String DISK_SWAP_DIR = NAME_PREFIX + "disk_swap_dir";

  /**
   * 代表只使用内存淘汰策略
   */
  public static final String USE_JUST_EVICTION_POLICY = NAME_PREFIX + "use_just_eviction_policy";

  /**
   * 磁盘存储阈值，大于这个大小的数据才可以选择磁盘存储
   */
  public static final String DISK_SWAP_SIZE_THRESHOLD = NAME_PREFIX + "disk_swap_size_threshold";


  public static final String DISK_DB_SHARD_COUNT = NAME_PREFIX + "disk_db_shard_count";

  /**
   * 数据量累计到这个值，则会开始清理已删除数据对应的空间
   */
  public static final String DISK_CLEANUP_DELETED_SIZE_THRESHOLD =
      NAME_PREFIX + "disk_cleanup_deleted_size_threshold";

  /**
   * The three global traffic names differ only in their in, out and check-interval suffixes, and
   * the first two state megabytes as their unit.
   */
  public static final String GLOBAL_TRAFFIC_IN_LIMIT_IN_MB = NAME_PREFIX + "global_traffic_in_limit_in_mb";

  public static final String GLOBAL_TRAFFIC_OUT_LIMIT_IN_MB = NAME_PREFIX + "global_traffic_out_limit_in_mb";

  public static final String GLOBAL_TRAFFIC_LIMIT_CHECK_INTERVAL = NAME_PREFIX + "global_traffic_limit_check_interval";

  public static final String TRAFFIC_LIMIT_ENABLE = NAME_PREFIX + "traffic_limit_enable";
}
