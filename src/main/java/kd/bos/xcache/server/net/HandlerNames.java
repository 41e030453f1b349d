/*
 * Names under which handlers are added to a channel's pipeline, via name().
 */
package kd.bos.xcache.server.net;

public enum HandlerNames {
    PROTOCOL_CHOOSER,
    GLOBAL_TRAFFIC_SHAPING_HANDLER,
    HEAD_DEBUG_LOGGER,
    TAIL_DEBUG_LOGGER,
    REQUEST_HANDLER,
    CHANNEL_LIFE_HANDLER,
    CONNECTION_LIMIT_HANDLER,
    SERVER_CHANNEL,
    EXCEPTION_HANDLER
}
