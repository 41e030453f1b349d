/*
 * Receives whole RESP messages and emits one Request for each non-empty array. It checks the
 * message shape, resolves the command type from the first element, or from the first two when
 * CommandType says the name takes a sub command, and wraps the remaining elements as buffer
 * Values. Names are matched after UTF-8 decoding, trimming and upper-casing, so "get" and " GET "
 * resolve to the same type. Cache server exceptions are sent down the pipeline as exception events
 * rather than thrown, so the next handler sees their own codes.
 */
package kd.bos.xcache.server.net.redis;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.redis.ArrayRedisMessage;
import io.netty.handler.codec.redis.FullBulkStringRedisMessage;
import io.netty.handler.codec.redis.RedisMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.exception.CacheServerException;
import kd.bos.xcache.server.exception.CacheServerRuntimeException;
import kd.bos.xcache.server.exception.CommandInvalidException;
import kd.bos.xcache.server.exception.CommandNeedSubCommandException;
import kd.bos.xcache.server.exception.CommandWrongSubCommandException;
import kd.bos.xcache.server.exception.UnsupportedCommandException;
import kd.bos.xcache.server.exception.UnsupportedMessageTypeException;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Request;
import kd.bos.xcache.server.protocol.Value;

/**
 * Turns an aggregated RESP array of bulk strings into a Request. The command name, and the sub
 * command of a main command that has them, are not part of the args.
 */
public class RedisRequestDecoder extends MessageToMessageDecoder<RedisMessage> {

	@Override
	protected void decode(ChannelHandlerContext ctx, RedisMessage msg, List<Object> out) {
		try {
			// An empty array carries no command and is ignored.
			if (msg instanceof ArrayRedisMessage && ((ArrayRedisMessage) msg).children().isEmpty()) {
				// Nothing is added to out, so no Request reaches later handlers.
				return;
			}
			out.add(toRequest(msg));
		} catch (CacheServerException | CacheServerRuntimeException e) {
			// Passed on as it is. Thrown, it would reach ExceptionHandler wrapped in a
			// DecoderException, and its code and text would be replaced by a protocol error.
			ctx.fireExceptionCaught(e);
		}
	}

	/**
	 * Everything is checked before any buffer is retained, so a failure leaves nothing to release.
	 * The message and its children are released by the base class after decode.
	 */
	private static Request toRequest(RedisMessage msg) throws CommandInvalidException {
		if (!(msg instanceof ArrayRedisMessage)) {
			// Any message that is not an array is refused, reported by its class name.
			throw new UnsupportedMessageTypeException(msg.getClass().getSimpleName());
		}
		List<RedisMessage> children = ((ArrayRedisMessage) msg).children();
		for (RedisMessage each : children) {
			if (!(each instanceof FullBulkStringRedisMessage)) {
				throw new UnsupportedMessageTypeException(each.getClass().getSimpleName());
			}
		}

		// children is not empty here, since empty arrays return before toRequest is called.
		String mainCommand = commandName(children.get(0));
		CommandType type;
		int argsStart;
		if (CommandType.hasSubCommand(mainCommand)) {
			// A main command that takes sub commands but arrives with no second element fails
			// here.
			if (children.size() < 2) {
				throw new CommandNeedSubCommandException(mainCommand);
			}
			String subCommand = commandName(children.get(1));
			type = CommandType.findCommandType(mainCommand, subCommand)
					.orElseThrow(() -> new CommandWrongSubCommandException(mainCommand, subCommand));
			argsStart = 2;
		} else {
			type = CommandType.findCommandType(mainCommand)
					.orElseThrow(() -> new UnsupportedCommandException(mainCommand));
			argsStart = 1;
		}

		// Capacity is the element count minus the one or two name elements.
		List<Value<?>> args = new ArrayList<>(children.size() - argsStart);
		for (RedisMessage each : children.subList(argsStart, children.size())) {
			// The extra retain keeps each buffer readable after the base class releases the
			// message; that count now travels with the Value in the Request's args.
			args.add(Value.newBuffer(((FullBulkStringRedisMessage) each).content().retain()));
		}
		return Request.builder().command(type).args(args).build();
	}

	private static String commandName(RedisMessage msg) {
		// Example: the bytes " hget" give HGET.
		return ((FullBulkStringRedisMessage) msg).content().toString(StandardCharsets.UTF_8).trim().toUpperCase();
	}
}
