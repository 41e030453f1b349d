/*
 * Answers SCARD with the member count of a set stored under the key. A missing key answers with
 * Values.LONG_EMPTY, and an entry of another type fails with the wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SCardCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.set.SetCache;

public class SCardCommandHandler extends AbstractCommandHandler<SCardCommand> {
	@Override
	public CommandType type() {
		return CommandType.SCARD;
	}

	@Override
	public Result doHandle(CommandContext context, SCardCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			// A missing key counts as an empty set.
			return Results.success().andReturn(Values.LONG_EMPTY);
		}
		if (!(cache instanceof SetCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		command.release();
		// The count comes from CacheObject.length(), read after the type check has confirmed a
		// set.
		return Results.success().andReturn(Value.newLong(cache.length()));
	}
}
