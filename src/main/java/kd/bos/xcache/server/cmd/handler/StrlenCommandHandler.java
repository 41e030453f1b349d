/*
 * Answers the length of the value stored at a key, looked up in the context's global index. A
 * missing key replies zero, a string or number value replies its own length, and any other stored
 * kind fails with the wrong-type error code.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.StrlenCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.string.NumberCache;
import kd.bos.xcache.server.store.data.string.StringCache;

public class StrlenCommandHandler extends AbstractCommandHandler<StrlenCommand> {
	@Override
	public CommandType type() {
		return CommandType.STRLEN;
	}

	@Override
	public Result doHandle(CommandContext context, StrlenCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		// A missing key counts as length zero instead of an error, so the reply is the shared zero
		// long from Values.
		if (null == cache) {
			command.release();
			return Results.success().andReturn(Values.LONG_EMPTY);
		}
		// Only string and number caches have a length this command accepts; hash, list or set
		// objects end here with a failed result.
		if (!(cache instanceof StringCache) && !(cache instanceof NumberCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// The command is released once its key has served the lookup, before the reply is built
		// from the found object.
		command.release();
		return Results.success().andReturn(Value.newLong(cache.length()));
	}
}
