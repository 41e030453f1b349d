/*
 * Named group of gauges keyed by metric name, consumed by MetricsCenter.register.
 */
package kd.bos.xcache.server.metric;

import com.codahale.metrics.Gauge;

import java.util.SortedMap;

public interface GaugeSet {

    String group();

    SortedMap<String, Gauge> gauges();
}
