/*
 * Reports server identity and uptime in the server group: the environment's mode, the TCP port,
 * and time since construction in whole seconds and in whole days. Uptime is measured from when
 * this object was built and is read fresh on each gauge read.
 */
package kd.bos.xcache.server.metric;

import kd.bos.xcache.server.config.Metrics;
import kd.bos.xcache.server.env.Environment;

public class ServerMetrics extends DefaultGaugeSet {

    private final long startTime;

    /**
     * 86,400,000 ms; the int product fits before it is widened to long.
     */
    private static final long ONE_DAY_MILLS = 1000 * 60 * 60 * 24;

    public ServerMetrics(Environment environment, int port) {
        super(Metrics.GROUP_OF_SERVER);
        this.startTime = System.currentTimeMillis();
        gauges.put(Metrics.SERVER_XCACHE_MODE, () -> environment.mode());
        gauges.put(Metrics.SERVER_TCP_PORT, () -> port);
        gauges.put(Metrics.SERVER_UPTIME_IN_SECONDS, () -> (System.currentTimeMillis() - startTime) / 1000);
        // Integer division truncates: 90,000 ms reads as 90 seconds and 0 days, and days reach 1
        // only after a full 86,400,000 ms.
        gauges.put(Metrics.SERVER_UPTIME_IN_DAYS, () -> (System.currentTimeMillis() - startTime) / ONE_DAY_MILLS);
    }
}
