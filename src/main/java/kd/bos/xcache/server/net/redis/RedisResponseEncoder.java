/*
 * Converts a server Response into Netty Redis reply messages and appends them, in order, to the
 * encoder's output list. A status other than the success code becomes one error reply with its
 * line breaks flattened. A success with a null value list becomes a shared OK reply, and a single
 * non-array NULL value becomes a null bulk string. Any other success is expanded recursively: each
 * list becomes an array header followed by the messages of its elements.
 */
package kd.bos.xcache.server.net.redis;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CodecException;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.redis.ArrayHeaderRedisMessage;
import io.netty.handler.codec.redis.ErrorRedisMessage;
import io.netty.handler.codec.redis.FixedRedisMessagePool;
import io.netty.handler.codec.redis.FullBulkStringRedisMessage;
import io.netty.handler.codec.redis.IntegerRedisMessage;
import io.netty.handler.codec.redis.RedisMessage;
import io.netty.handler.codec.redis.SimpleStringRedisMessage;

import java.util.LinkedList;
import java.util.List;

import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.Response;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.protocol.ValueType;

/**
 * Redis response encoder
 */
public class RedisResponseEncoder extends MessageToMessageEncoder<Response> {

	/**
	 * Shared OK reply for responses whose value list is null, such as Response.NOT_VALUE_SUCCESS.
	 */
	public static final SimpleStringRedisMessage SIMPLE_OK_MESSAGE = new SimpleStringRedisMessage("OK");
	public static final String ERROR_NEWLINE_REPLACE = "; ";
	
	@Override
	protected void encode(ChannelHandlerContext ctx, Response msg, List<Object> out) throws Exception {
		// The error branch is chosen from the status alone, so any values on a failed response are
		// ignored.
		if (msg.getStatus() != ErrorCode.SUCCESS.getCode()) {
			handleErrorResponse(msg, out);
		} else {
			handleSuccessResponse(msg, out);
		}
	}
	
	private static void handleErrorResponse(Response msg, List<Object> out) {
		// A RESP error line ends at CRLF, so line breaks left inside the text would split the
		// reply.
		out.add(new ErrorRedisMessage(replaceNewLine(msg.getError())));
	}
	
	/**
	 * Each '\r' or '\n' is replaced on its own, so "a\r\nb" becomes "a; ; b"; a null error yields
	 * an empty error text.
	 */
	private static String replaceNewLine(String error) {
		StringBuilder sb = new StringBuilder();
		if (error != null) {
			for (char ch: error.toCharArray()) {
				switch (ch) {
				case '\n':
				case '\r':
					sb.append(ERROR_NEWLINE_REPLACE);
					break;
				default:
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}
	
	private void handleSuccessResponse(Response response, List<Object> out) {
		// A null list only comes from buildWithNoneValue; it is checked first because isNullValue
		// calls size() on the list.
		if (response.getValues() == null) {
			out.add(SIMPLE_OK_MESSAGE);
			return;
		}
		// This check only catches a lone NULL; a NULL inside an array goes through
		// createSingleMessage instead.
		if (isNullValue(response)) {
			out.add(FullBulkStringRedisMessage.NULL_INSTANCE);
			return;
		}
		handleValueResponse(response, out);
	}
	
	private static void handleValueResponse(Response response, List<Object> out) {
		// With isArray false only the first value is encoded; an empty list that is not marked as
		// an array reaches get(0), which throws IndexOutOfBoundsException.
		if (response.isArray()) {
			out.addAll(createArrayMessage(response.getValues()));
		} else {
			out.addAll(createMessage(response.getValues().get(0)));
		}
	}
	
	private static List<RedisMessage> createMessage(Value value) {
		List<RedisMessage> result = new LinkedList<>();
		if (ValueType.LIST == value.getType()) {
			result.addAll(createArrayMessage(value.getList()));
		} else {
			result.add(createSingleMessage(value));
		}
		return result;
	}
	
	/**
	 * A header carries the element count, then each element's messages follow; for example [1, [a,
	 * b]] yields header(2), 1, header(2), a, b.
	 */
	private static List<RedisMessage> createArrayMessage(List<Value> values) {
		List<RedisMessage> result = new LinkedList<>();
		result.add(new ArrayHeaderRedisMessage(values.size()));
		for (Value value : values) {
			result.addAll(createMessage(value));
		}
		return result;
	}
	
	private static RedisMessage createSingleMessage(Value value) {
		if (ValueType.BUFFER == value.getType()) {
			ByteBuf byteBuf = value.getBuffer();
			// The slice covers readableBytes bytes from absolute index 0, shares memory with the
			// source buffer and leaves its reader index unchanged.
			return new FullBulkStringRedisMessage(byteBuf.slice(0, byteBuf.readableBytes()));
		} else if (ValueType.BYTES == value.getType()) {
			return new FullBulkStringRedisMessage(Unpooled.wrappedBuffer(value.getBytes()));
		}
		if (ValueType.LONG == value.getType()) {
		    // The pool returns null for values outside its cached range, and in that case a new
		    // message is built.
		    IntegerRedisMessage  cached= FixedRedisMessagePool.INSTANCE.getInteger(value.getLong());
		    return cached!=null?cached:new IntegerRedisMessage(value.getLong().longValue());
		}
		if (ValueType.STRING == value.getType()) {
			// STRING values go out as simple strings, while BYTES and BUFFER values go out as bulk
			// strings.
			return new SimpleStringRedisMessage(value.getString());
		}
		// Reached for the NULL singleton when it appears inside an array.
		if (value.isNull()) {
			return FullBulkStringRedisMessage.NULL_INSTANCE;
		}
		throw new CodecException("Unsupported value type " + value.getValue());
	}
	
	private boolean isNullValue(Response msg) {
		return !msg.isArray() && msg.getValues().size() == 1 && msg.getValues().get(0).isNull();
	}
}
