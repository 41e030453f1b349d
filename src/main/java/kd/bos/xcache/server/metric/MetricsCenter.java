/*
 * Process-wide holder for gauges, kept both grouped in a sorted map of GaugeSets and flattened in
 * a Dropwizard MetricRegistry under prefix + group + '.' + name. init must run before get, and
 * repeated init calls are ignored until reset clears everything and allows a new registry.
 * Registration copies gauges into sets owned by the center. As a result, gauge sets with the same
 * group, such as JVM memory and allocator memory, merge into one.
 */
package kd.bos.xcache.server.metric;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import kd.bos.xcache.server.config.Metrics;

/**
 * 监控面板中心组件
 */
public class MetricsCenter {

    private final SortedMap<String, GaugeSet> gaugeSets = new TreeMap<>();

    private final MetricRegistry registry;

    /**
     * Volatile so that get() sees init without locking; init and reset themselves are
     * synchronized.
     */
    private static volatile boolean init;

    private static volatile MetricsCenter me;

    public MetricsCenter(MetricRegistry registry) {
        this.registry = registry;
    }

    /**
     * Clears the current instance's registry and groups, then makes get() fail until init is
     * called again, which builds a fresh instance.
     */
    public static synchronized void reset() {
        if (me != null) {
            me.clear();
        }
        init = false;
    }

    public static synchronized void init(MetricRegistry registry) {
        if (init) {
            return;
        }
        me = new MetricsCenter(registry);
        init = true;
    }

    public static MetricsCenter get() {
        if (!init) {
            throw new IllegalStateException("Need init first");
        }
        return me;
    }

    /**
     * Each gauge goes through the synchronized overload one at a time, so a whole set is not added
     * atomically.
     */
    public void register(GaugeSet gaugeSet) {
        String group = gaugeSet.group();
        for (Map.Entry<String, Gauge> each : gaugeSet.gauges().entrySet()) {
            register(group, each.getKey(), each.getValue());
        }
    }

    public synchronized void register(String group, String name, Gauge gauge) {
        // A missing group gets a new DefaultGaugeSet named after the group.
        GaugeSet set = gaugeSets.computeIfAbsent(group, DefaultGaugeSet::new);
        //此处支持覆盖
        String registerName = String.format("%s%s.%s", Metrics.XCACHE_PREFIX, group, name);
        // MetricRegistry.register rejects a name already in use, so the old entry has to be
        // removed first.
        if (set.gauges().containsKey(name)) {
            //先删除，避免set.gauges()与registry中数据不一致
            registry.remove(registerName);
        }
        set.gauges().put(name, gauge);
        // getValue is called once here to pick the type, so a gauge that returns a String at
        // registration stays out of the registry even if it later returns numbers.
        if (!(gauge.getValue() instanceof String)) {
            //注册到监控面板，DefaultGaugeSet groups按group归类，而注册到registry中是扁平化的
            //此处跳过字符串类型，请用户手动从DefaultGaugeSet groups中读取
            registry.register(registerName, gauge);
        }
    }

    public synchronized Gauge metric(String group, String name) {
        // Returns null when the group or the name is unknown.
        return gaugeSets.get(group) != null ? gaugeSets.get(group).gauges().get(name) : null;
    }

    public synchronized GaugeSet metrics(String group) {
        return gaugeSets.get(group);
    }

    public SortedMap<String, GaugeSet> metrics() {
        // Returns the center's own map, not a copy.
        return gaugeSets;
    }

    public MetricRegistry registry() {
        return registry;
    }

    public synchronized void clear() {
        // Removes every metric in the registry, including any added directly by other code.
        registry.removeMatching((n, m) -> true);
        gaugeSets.clear();
    }
}
