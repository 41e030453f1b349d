/*
 * Exposes the metric registry and a mode name for the running server.
 */
package kd.bos.xcache.server.env;

import com.codahale.metrics.MetricRegistry;

/**
 * Packet : kd.bos.xcache.server.env
 */
public interface Environment {

    MetricRegistry metricRegistry();

    String mode();
}
