/*
 * Basic GaugeSet that holds gauges under one group in a name-sorted TreeMap. Subclasses fill the
 * protected map in their constructors, and MetricsCenter also creates one per group when gauges
 * are registered individually.
 */
package kd.bos.xcache.server.metric;

import com.codahale.metrics.Gauge;

import java.util.SortedMap;
import java.util.TreeMap;

public class DefaultGaugeSet implements GaugeSet {

    protected final String group;

    protected final SortedMap<String, Gauge> gauges;

    public DefaultGaugeSet(String group) {
        this.group = group;
        this.gauges = new TreeMap<>();
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public SortedMap<String, Gauge> gauges() {
        // Returns the live map, not a copy, and MetricsCenter writes into it.
        return gauges;
    }
}
