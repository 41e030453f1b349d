/*
 * Handles INCRBY and holds the shared incrBy logic that IncrCommandHandler also calls. incrBy
 * finds or creates a NumberCache under the key, checks its type, adds the delta with overflow
 * detection, and writes the sum back into the same object. The reply is the new value as a LONG.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.IncrByCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.DataFactory;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.data.string.NumberCache;
import kd.bos.xcache.server.store.data.string.StringCache;

public class IncrByCommandHandler extends AbstractCommandHandler<IncrByCommand> {
	@Override
	public CommandType type() {
		return CommandType.INCRBY;
	}

	@Override
	public Result doHandle(CommandContext context, IncrByCommand command) {
		return incrBy(context, command.getKey(), command.getIncrement());
	}

	/**
	 * Shared by INCR, INCRBY, DECR and DECRBY. A missing key starts at 0. The number is changed in
	 * place, so the key keeps its expiry.
	 */
	protected static Result incrBy(CommandContext context, Key key, long delta) {
		CacheObject cache = context.globalIndex().find(key);
		if (null == cache) {
			// The zero entry is put into the index before the type checks, so INCRBY k 5 on a
			// missing key stores and returns 5.
			cache = DataFactory.newNumberCache(0L);
			context.globalIndex().put(key, cache);
		}
		// Numeric strings are always stored as NumberCache, so a StringCache is never a number.
		if (cache instanceof StringCache) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INCREMENT_STRING);
		}
		if (!(cache instanceof NumberCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		NumberCache numberCache = (NumberCache) cache;

		long value;
		try {
			// addExact throws instead of wrapping, so a stored Long.MAX_VALUE plus 1 fails with
			// the overflow error.
			value = Math.addExact(numberCache.getValue(), delta);
		} catch (ArithmeticException e) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INCREMENT_OVERFLOW);
		}
		// The write happens only after a successful add, so a failed overflow leaves the stored
		// number unchanged.
		numberCache.setValue(value);
		return Results.success().andReturn(Value.newLong(value));
	}
}
