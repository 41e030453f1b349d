/*
 * Holds server-wide settings as static state that init() fills in. init first parses a properties
 * text, from the CONFIG system property or from setPropertiesFileContent, into
 * propertiesConfiguration and prefixes every key with NAME_PREFIX. It then resolves each known key
 * in turn from a JVM system property, then from that parsed text, then from a built-in default,
 * and stores the converted value in systemConfiguration. Overrides set with setConfiguration win
 * over resolved values in get. Overhead memory and the default partition count are computed during
 * init from keys resolved earlier, so the order of the init steps matters.
 */
package kd.bos.xcache.server.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端全局配置
 */
public class ServerPlatform {

    /**
     * 256 MiB, the divisor used to turn spare heap into a partition count; 256 * 1024 * 1024 =
     * 268435456 still fits in int arithmetic.
     */
    public static final long MIN_MEMORY_PER_PARTITION = 256 * 1024 * 1024;

    /**
     * Raw properties text parsed by init only when the CONFIG system property is blank, so it must
     * be set before init to take effect.
     */
    private static String propertiesFileContent;

    private ServerPlatform() {
    }

    private static final Logger log = LoggerFactory.getLogger(ServerPlatform.class);
    private static final long DEFAULT_DEFAULT_EXPIRE_SECONDS = TimeUnit.HOURS.toSeconds(1);
    private static final long DEFAULT_MAX_EXPIRE_SECONDS = TimeUnit.DAYS.toSeconds(365);
    private static final int DEFAULT_SERVER_PORT = 6380;
    private static final int DEFAULT_MAX_CONNECTIONS = 10000;
    private static final int DEFAULT_MAX_CONNECTION_READ_IDLE_SECONDS = 0;
    private static final int DEFAULT_TASK_EXECUTOR_QUEUE_SIZE = 100_000;
    private static final int DEFAULT_TASK_EXECUTOR_SHUTDOWN_TIMEOUT_MILLIS = 100;
    private static final int DEFAULT_ALLOCATOR_CAPACITY_PERCENT = 70;
    /**
     * These memory constants feed initOverheadMemory; the disk-swap ones are added only when a
     * swap directory is configured.
     */
    public static final long FIXED_USAGE_MEMORY = 512L * 1024 * 1024;
    public static final long PER_MEMORY_EACH_PROCESSOR = 128L * 1024 * 1024;
    public static final long PER_MEMORY_EACH_DB = 128L * 1024 * 1024;
    public static final long ADDED_USAGE_MEMORY_WHEN_DISK_SWAP_ENABLE = 512L * 1024 * 1024;
    public static final long ADDED_PER_MEMORY_EACH_PROCESSOR_WHEN_DISK_SWAP_ENABLE = 128L * 1024 * 1024;
    public static final long DEFAULT_SLOWLOG_LOG_SLOWER_THAN_MICROSECONDS = 20000L;
    public static final int DEFAULT_SLOWLOG_MAX_LEN = 1024;
    public static final int DEFAULT_DISK_SWAP_SIZE_THRESHOLD = 100;
    public static final int DEFAULT_DISK_DB_SHARD_COUNT = 2;
    public static final int DEFAULT_DISK_CLEANUP_DELETED_SIZE_THRESHOLD = 512 * 1024 * 1024;
    /**
     * The traffic caps serve both as defaults and as the upper bounds applied in
     * globalTrafficInLimitInBytes and globalTrafficOutLimitInBytes.
     */
    public static final int MAX_GLOBAL_TRAFFIC_IN_LIMIT_IN_MB = 250;
    public static final int MAX_GLOBAL_TRAFFIC_OUT_LIMIT_IN_MB = 500;
    public static final int DEFAULT_GLOBAL_TRAFFIC_LIMIT_CHECK_INTERVAL = 200;

    /**
     * Keys here already carry NAME_PREFIX, so they are looked up with the same names passed to
     * initSystemConfiguration.
     */
    private static final Map<String, String> propertiesConfiguration = new ConcurrentHashMap<>();

    /**
     * Values resolved by init, stored already converted (Integer, Long, Boolean, String or
     * byte[]); cleared and refilled on each init.
     */
    private static final Map<String, Object> systemConfiguration = new ConcurrentHashMap<>();

    /**
     * Runtime overrides, checked first by get and left untouched by init.
     */
    private static final Map<String, Object> customConfiguration = new ConcurrentHashMap<>();

    private static volatile long overheadMemory;

    private static final String EMPTY_VALUE = "";

    /**
     * Password, overhead memory, partition size and allocator listener run last: overhead memory
     * reads the swap directory, shard count and processor count stored above, and partition size
     * reads overhead memory.
     */
    private static void initConfigurationFromSystemProperties() {
        systemConfiguration.clear();
        initSystemConfiguration(PropertyNames.SERVER_PORT, DEFAULT_SERVER_PORT);
        initSystemConfiguration(PropertyNames.MAX_CONNECTIONS, DEFAULT_MAX_CONNECTIONS);
        initSystemConfiguration(PropertyNames.DEFAULT_EXPIRE_SECONDS, DEFAULT_DEFAULT_EXPIRE_SECONDS);
        initSystemConfiguration(PropertyNames.MAX_EXPIRE_SECONDS, DEFAULT_MAX_EXPIRE_SECONDS);
        initSystemConfiguration(PropertyNames.MAX_CONNECTION_READ_IDLE_SECONDS, DEFAULT_MAX_CONNECTION_READ_IDLE_SECONDS);
        initSystemConfiguration(PropertyNames.IO_NETTY_AVAILABLE_PROCESSORS, Runtime.getRuntime().availableProcessors());
        initSystemConfiguration(PropertyNames.DISPATCH_WITH_EXTRA_THREAD, false);
        initSystemConfiguration(PropertyNames.SERVER_TEST_MODE, false);
        initSystemConfiguration(PropertyNames.USE_JUST_EVICTION_POLICY, false);
        initSystemConfiguration(PropertyNames.ALLOCATOR_CAPACITY_PERCENT, DEFAULT_ALLOCATOR_CAPACITY_PERCENT);
        initSystemConfiguration(PropertyNames.SLOWLOG_LOG_SLOWER_THAN_MICROSECONDS, DEFAULT_SLOWLOG_LOG_SLOWER_THAN_MICROSECONDS);
        initSystemConfiguration(PropertyNames.SLOWLOG_MAX_LEN, DEFAULT_SLOWLOG_MAX_LEN);
        // String settings have no dedicated overload, so an identity converter is passed
        // explicitly.
        initSystemConfiguration(PropertyNames.DISK_SWAP_DIR, ServerPlatform.EMPTY_VALUE, v -> v);
        initSystemConfiguration(PropertyNames.DISK_SWAP_SIZE_THRESHOLD, DEFAULT_DISK_SWAP_SIZE_THRESHOLD);
        initSystemConfiguration(PropertyNames.DISK_DB_SHARD_COUNT, DEFAULT_DISK_DB_SHARD_COUNT);
        initSystemConfiguration(PropertyNames.DISK_CLEANUP_DELETED_SIZE_THRESHOLD, DEFAULT_DISK_CLEANUP_DELETED_SIZE_THRESHOLD);
        initSystemConfiguration(PropertyNames.GLOBAL_TRAFFIC_IN_LIMIT_IN_MB, MAX_GLOBAL_TRAFFIC_IN_LIMIT_IN_MB);
        initSystemConfiguration(PropertyNames.GLOBAL_TRAFFIC_OUT_LIMIT_IN_MB, MAX_GLOBAL_TRAFFIC_OUT_LIMIT_IN_MB);
        initSystemConfiguration(PropertyNames.GLOBAL_TRAFFIC_LIMIT_CHECK_INTERVAL, DEFAULT_GLOBAL_TRAFFIC_LIMIT_CHECK_INTERVAL);
        initSystemConfiguration(PropertyNames.TRAFFIC_LIMIT_ENABLE, true);
        initRootPassword();
        initOverheadMemory();
        initPartitionSize();
        initAllocatorListener();
    }

    private static void initPartitionSize() {
        // Example: a 4 GiB max heap with 8 processors and no swap gives an overhead of 512 MiB + 8
        // * 128 MiB = 1536 MiB, and (4096 - 1536) / 256 = 10 partitions; a heap smaller than the
        // overhead gives a negative number, which the clamp below raises to 1.
        int defaultValue = (int) ((Runtime.getRuntime().maxMemory() - overheadMemory()) / MIN_MEMORY_PER_PARTITION);
        // Clamping to 1..1024 and rounding down to a power of two turns 10 into 8.
        defaultValue = Integer.highestOneBit(fitRange(defaultValue, 1, 1024));
        // A configured value is parsed, clamped to the range in this lambda and likewise rounded
        // down to a power of two; a non-numeric value makes parseInt throw out of init.
        initSystemConfiguration(PropertyNames.GLOBAL_PARTITION_SIZE, defaultValue, s -> Integer.highestOneBit(fitRange(Integer.parseInt(s), 1, 2024)));
    }

    private static int fitRange(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    private static void initAllocatorListener() {
        // Passing false keeps this value out of the startup log.
        initSystemConfiguration(PropertyNames.ALLOCATOR_LISTENTER, ServerPlatform.EMPTY_VALUE, v -> v, false);
    }

    /**
     * Example with a swap directory, 8 processors and 2 shards: (512 + 512) MiB + 8 * (128 + 128)
     * MiB + 2 * 128 MiB = 3328 MiB; without swap it is 512 MiB + 8 * 128 MiB = 1536 MiB.
     */
    private static void initOverheadMemory() {
        long fixedUsage = FIXED_USAGE_MEMORY;
        long eachProcessorUsage = PER_MEMORY_EACH_PROCESSOR;
        long dbUsage = 0L;
        if (diskSwapDirectory().isPresent()) {
            fixedUsage += ADDED_USAGE_MEMORY_WHEN_DISK_SWAP_ENABLE;
            eachProcessorUsage += ADDED_PER_MEMORY_EACH_PROCESSOR_WHEN_DISK_SWAP_ENABLE;
            dbUsage = diskDbShardCount() * PER_MEMORY_EACH_DB;
        }
        overheadMemory = fixedUsage + availableProcessors() * eachProcessorUsage + dbUsage;
    }

    private static void initSystemConfiguration(String name, int defaultValue) {
        initSystemConfiguration(name, defaultValue, Integer::parseInt);
    }

    private static <T> void initSystemConfiguration(String name, T defaultValue, Function<String, T> valueConvertor) {
        initSystemConfiguration(name, defaultValue, valueConvertor, true);
    }

    /**
     * Blank values count as absent at each level, and the default is stored as given without
     * conversion. The converter runs only on a non-blank string, and any exception it throws
     * propagates to the caller of init.
     */
    private static <T> void initSystemConfiguration(String name, T defaultValue, Function<String, T> valueConvertor, boolean logValue) {
        String value = System.getProperty(name);
        if (StringUtils.isBlank(value)) {
            value = propertiesConfiguration.get(name);
        }
        if (StringUtils.isBlank(value)) {
            systemConfiguration.put(name, defaultValue);
        } else {
            systemConfiguration.put(name, valueConvertor.apply(value));
        }
        if (logValue) {
            logValue(name);
        }
    }

    private static void logValue(String name) {
        // The guard skips the String.format call when info logging is off.
        if (log.isInfoEnabled()) {
            log.info(String.format("Init Configuration: %s=%s", name, systemConfiguration.get(name)));
        }
    }

    private static void initSystemConfiguration(String name, long defaultValue) {
        initSystemConfiguration(name, defaultValue, Long::parseLong);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so any other non-blank text
     * stores false.
     */
    private static void initSystemConfiguration(String name, boolean defaultValue) {
        initSystemConfiguration(name, defaultValue, Boolean::parseBoolean);
    }

    private static void initRootPassword() {
        // The password is converted with the platform default charset and never logged; the empty
        // default array means password auth is reported as not enabled.
        initSystemConfiguration(PropertyNames.PASSWORD, new byte[0], String::getBytes, false);
        if (log.isInfoEnabled()) {
            log.info(String.format("Password auth %s", getRootPassword().length > 0 ? "enabled" : "not enabled"));
        }
    }

    public static byte[] getRootPassword() {
        return (byte[]) get(PropertyNames.PASSWORD);
    }

    public static String getAllocatorListener() {
        return (String) get(PropertyNames.ALLOCATOR_LISTENTER);
    }

    /**
     * These getters unbox the stored object, so calling one before init (when get returns null)
     * throws NullPointerException, and an override of the wrong type throws ClassCastException.
     */
    public static boolean isServerTestMode() {
        return (Boolean) get(PropertyNames.SERVER_TEST_MODE);
    }

    public static int availableProcessors() {
        return (Integer) get(PropertyNames.IO_NETTY_AVAILABLE_PROCESSORS);
    }

    /**
     * Kept outside the maps, so setConfiguration cannot change it, and it is only recomputed by
     * init.
     */
    public static long overheadMemory() {
        return overheadMemory;
    }

    public static int maxConnection() {
        return (Integer) get(PropertyNames.MAX_CONNECTIONS);
    }

    public static int maxReadIdleSeconds() {
        return (Integer) get(PropertyNames.MAX_CONNECTION_READ_IDLE_SECONDS);
    }

    public static int partitionSize() {
        return (Integer) get(PropertyNames.GLOBAL_PARTITION_SIZE);
    }

    public static int serverPort() {
        return (Integer) get(PropertyNames.SERVER_PORT);
    }

    public static int allocatorCapacityPercent() {
        return (Integer) get(PropertyNames.ALLOCATOR_CAPACITY_PERCENT);
    }

    public static long defaultExpireTime() {
        return (Long) get(PropertyNames.DEFAULT_EXPIRE_SECONDS);
    }

    public static long maxExpireTime() {
        return (Long) get(PropertyNames.MAX_EXPIRE_SECONDS);
    }

    public static boolean isDispatchWithExtraThread() {
        return (Boolean) get(PropertyNames.DISPATCH_WITH_EXTRA_THREAD);
    }

    /**
     * Twice the processor count, which follows any override of IO_NETTY_AVAILABLE_PROCESSORS.
     */
    public static int taskExecutorThreadCount() {
        return availableProcessors() * 2;
    }

    public static int taskExecutorQueueCount() {
        return DEFAULT_TASK_EXECUTOR_QUEUE_SIZE;
    }

    public static long taskExecutorShutdownTimeoutMillis() {
        return DEFAULT_TASK_EXECUTOR_SHUTDOWN_TIMEOUT_MILLIS;
    }

    public static long slowlogLogSlowerThanMicroseconds() {
        return (Long) get(PropertyNames.SLOWLOG_LOG_SLOWER_THAN_MICROSECONDS);
    }

    public static int slowlogMaxLen() {
        return (Integer) get(PropertyNames.SLOWLOG_MAX_LEN);
    }

    public static Optional<String> diskSwapDirectory() {
        String v = (String) get(PropertyNames.DISK_SWAP_DIR);
        // With a single argument, isNoneBlank means the path is non-null and not blank; only then
        // is disk swap considered enabled.
        return StringUtils.isNoneBlank(v) ? Optional.of(v) : Optional.empty();
    }

    public static boolean isUsingJustEvictionPolicy() {
        return (Boolean) get(PropertyNames.USE_JUST_EVICTION_POLICY);
    }

    /**
     * True only when test mode, the eviction-only policy and a swap directory are all set.
     */
    public static boolean isEvictionAlways() {
        return isServerTestMode() && isUsingJustEvictionPolicy() && diskSwapDirectory().isPresent();
    }

    public static int diskSwapSizeThreshold() {
        return (Integer) get(PropertyNames.DISK_SWAP_SIZE_THRESHOLD);
    }

    public static int diskDbShardCount() {
        // Zero or negative shard counts are raised to 1.
        return Math.max((Integer) get(PropertyNames.DISK_DB_SHARD_COUNT), 1);
    }

    public static int diskCleanupDeletedSizeThreshold() {
        return Math.max((Integer) get(PropertyNames.DISK_CLEANUP_DELETED_SIZE_THRESHOLD), 1);
    }

    public static int globalTrafficInLimitInBytes() {
        // Example: a configured 1000 is clamped to 250 and gives 262144000 bytes, and 0 is raised
        // to 1 MiB; the largest result, 500 MiB for the out limit, still fits in int.
        return 1024 * 1024 * fitRange((Integer) get(PropertyNames.GLOBAL_TRAFFIC_IN_LIMIT_IN_MB), 1, MAX_GLOBAL_TRAFFIC_IN_LIMIT_IN_MB);
    }

    public static boolean isGlobalTrafficLimitEnabled() {
        return (Boolean) get(PropertyNames.TRAFFIC_LIMIT_ENABLE);
    }

    public static int globalTrafficLimitCheckInterval() {
        return (Integer) get(PropertyNames.GLOBAL_TRAFFIC_LIMIT_CHECK_INTERVAL);
    }

    public static int globalTrafficOutLimitInBytes() {
        return 1024 * 1024 * fitRange((Integer) get(PropertyNames.GLOBAL_TRAFFIC_OUT_LIMIT_IN_MB), 1, MAX_GLOBAL_TRAFFIC_OUT_LIMIT_IN_MB);
    }

    /**
     * The properties text must be parsed first because system-property resolution falls back to
     * it. Calling init again rebuilds both resolved maps but keeps runtime overrides.
     */
    public static void init() {
        initConfigurationFromPropertiesFileContent();
        initConfigurationFromSystemProperties();
    }

    private static void initConfigurationFromPropertiesFileContent() {
        propertiesConfiguration.clear();
        // The CONFIG system property carries the whole properties text and takes precedence over
        // the content set through setPropertiesFileContent.
        String config = System.getProperty(PropertyNames.CONFIG);
        if (StringUtils.isBlank(config)) {
            config = propertiesFileContent;
        }
        if (StringUtils.isBlank(config)) {
            // With no text the map stays empty, and every key then comes from a system property or
            // its default.
            return;
        }
        Properties properties = new Properties();
        try {
            // The text is read in the standard java.util.Properties line format.
            properties.load(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // in-memory stream, not expected to fail
        }
        for (String name : properties.stringPropertyNames()) {
            // Example: a line "port=1" is stored under NAME_PREFIX followed by "port".
            propertiesConfiguration.put(String.format("%s%s", PropertyNames.NAME_PREFIX, name), properties.getProperty(name));
        }
    }

    private static Object get(String name) {
        // A non-null override wins; otherwise the value resolved at init, or null if the key was
        // never resolved.
        Object result = customConfiguration.get(name);
        return result != null ? result : systemConfiguration.get(name);
    }

    /**
     * Stored for the next init only; the current values do not change.
     */
    public static void setPropertiesFileContent(String config) {
        propertiesFileContent = config;
    }

    public static Object setConfiguration(String key, Object value) {
        // Returns the previous override or null. Getters see the new value at once, but derived
        // values computed at init, such as overhead memory and the default partition count, are
        // not recomputed. ConcurrentHashMap rejects a null key or value with NullPointerException.
        return customConfiguration.put(key, value);
    }

    public static Object clearConfiguration(String key) {
        // Removing the override makes get fall back to the value resolved at init; returns the
        // removed override or null.
        return customConfiguration.remove(key);
    }
}
