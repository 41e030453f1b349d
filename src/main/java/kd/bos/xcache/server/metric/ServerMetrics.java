package kd.bos.xcache.server.metric;

import com.codahale.metrics.Gauge;

import kd.bos.xcache.server.env.Environment;

/**
 * startTime is fixed when the object is built, so both elapsed-time gauges count from then.
 */
public class ServerMetrics extends DefaultGaugeSet {

    private final long startTime;

    /**
     * 86,400,000 fits in an int. Integer division truncates, so 47 hours reads as 1 day.
     */
    private static final long ONE_DAY_MILLS = 1000 * 60 * 60 * 24;

    public ServerMetrics(Environment environment, int port) {
        super("server");
        this.startTime = System.currentTimeMillis();
        gauges.put("xcache_mode", (Gauge) () -> environment.mode());
        gauges.put("tcp_port", (Gauge) () -> port);
        gauges.put("update_in_seconds", (Gauge) () -> {
            long currentTime = System.currentTimeMillis();
            return (currentTime - startTime) / 1000;
        });
        gauges.put("update_in_days", (Gauge) () -> {
            long currentTime = System.currentTimeMillis();
            return (currentTime - startTime) / ONE_DAY_MILLS;
        });
    }
}
