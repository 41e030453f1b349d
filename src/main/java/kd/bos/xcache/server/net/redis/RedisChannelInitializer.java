/*
 * Supplies named Netty handlers that turn RESP bytes into Request objects and turn Response
 * objects back into bytes. In the decoder list, RedisDecoder splits bytes into RESP message parts,
 * the two aggregators join bulk strings and arrays into whole messages, and RedisRequestDecoder,
 * last, relies on those whole arrays. A ChannelCodecInitializer caller installs these lists,
 * getting fresh instances on every call.
 */
package kd.bos.xcache.server.net.redis;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.handler.codec.redis.RedisArrayAggregator;
import io.netty.handler.codec.redis.RedisBulkStringAggregator;
import io.netty.handler.codec.redis.RedisDecoder;
import io.netty.handler.codec.redis.RedisEncoder;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.net.ChannelCodecInitializer;

import org.apache.commons.lang3.tuple.Pair;

/**
 * RESP codec. None of these handlers is sharable, so every call builds new instances.
 */
public class RedisChannelInitializer implements ChannelCodecInitializer {

	/**
	 * Outbound messages pass these from last to first: Response to RedisMessage, then to bytes.
	 */
	@Override
	public List<Pair<String, ChannelOutboundHandlerAdapter>> encoders() {
		return Arrays.asList(
				Pair.of("REDIS_ENCODER", new RedisEncoder()),
				Pair.of("REDIS_RESPONSE_ENCODER", new RedisResponseEncoder()));
	}

	@Override
	public List<Pair<String, ChannelInboundHandlerAdapter>> decoders() {
		return Arrays.asList(
				Pair.of("REDIS_DECODER", new RedisDecoder()),
				Pair.of("REDIS_BULK_STRING_AGGREGATOR", new RedisBulkStringAggregator()),
				Pair.of("REDIS_ARRAY_AGGREGATOR", new RedisArrayAggregator()),
				Pair.of("REDIS_REQUEST_DECODER", new RedisRequestDecoder()));
	}
}
