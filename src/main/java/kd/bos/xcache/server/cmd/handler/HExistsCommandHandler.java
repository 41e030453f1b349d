/*
 * Handles HEXISTS: replies 1 when the hash at the key has the field and 0 when it does not. A
 * missing key answers LONG_EMPTY and a non-hash key gets a wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HExistsCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.hash.HashCache;

public class HExistsCommandHandler extends AbstractCommandHandler<HExistsCommand> {
	@Override
	public CommandType type() {
		return CommandType.HEXISTS;
	}

	@Override
	public Result doHandle(CommandContext context, HExistsCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturn(Values.LONG_EMPTY);
		}
		if (!(cache instanceof HashCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// The field is looked up before release, since the lookup reads the command's field.
		boolean exists = ((HashCache) cache).getValue().exists(command.getField());
		command.release();
		return Results.success().andReturn(exists ? Value.LONG_ONE : Value.LONG_ZERO);
	}
}
