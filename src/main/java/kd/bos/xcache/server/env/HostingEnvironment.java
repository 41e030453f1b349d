/*
 * A singleton environment that reports the "hosting" mode and one registry shared across the
 * process. Each holder class is initialised by the JVM on first access. The registry, its
 * garbage-collection and memory gauge sets and the JMX reporter are therefore built only on the
 * first metricRegistry call, and only once.
 */
package kd.bos.xcache.server.env;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jmx.JmxReporter;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;

import kd.bos.xcache.server.config.Metrics;

/**
 * Packet : kd.bos.xcache.server.env
 */
public class HostingEnvironment implements Environment {

    public static final String XCACHE_HOSTING_MODE = "hosting";

    public static HostingEnvironment get(){
        return HostingEnvironmentHolder.INSTANCE;
    }

    @Override
    public MetricRegistry metricRegistry() {
        return MetricRegistryHolder.INSTANCE;
    }

    @Override
    public String mode() {
        return XCACHE_HOSTING_MODE;
    }

    // ====================================================

    private static class MetricRegistryHolder{
        private static final MetricRegistry INSTANCE;

        static {
            INSTANCE = new MetricRegistry();
            // Metric names are the domain prefix followed by ".jvm.gc" or ".jvm.memory".
            INSTANCE.register(String.format("%s%s", Metrics.DOMAIN, ".jvm.gc"), new GarbageCollectorMetricSet());
            INSTANCE.register(String.format("%s%s", Metrics.DOMAIN, ".jvm.memory"), new MemoryUsageGaugeSet());
            // Publishes every metric in the registry over JMX under the same domain as the metric
            // names.
            JmxReporter.forRegistry(INSTANCE)
                    .inDomain(Metrics.DOMAIN)
                    .build()
                    .start();
        }
    }

    private static class HostingEnvironmentHolder{
        private static final HostingEnvironment INSTANCE = new HostingEnvironment();
    }

    /**
     * The private constructor leaves get() as the only way to obtain the instance.
     */
    private HostingEnvironment(){}
}
