/*
 * Handles HGET: finds the hash at the key and replies with the field's value, or nil when the key
 * is missing. A key of another type gets a wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HGetCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.hash.HashCache;

public class HGetCommandHandler extends AbstractCommandHandler<HGetCommand> {
	@Override
	public CommandType type() {
		return CommandType.HGET;
	}

	@Override
	public Result doHandle(CommandContext context, HGetCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturnEmpty();
		}
		if (!(cache instanceof HashCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// Read before release, since the lookup uses the command's field; the value is then
		// converted by bufferString2Value, as in GET.
		BufferString value = ((HashCache) cache).getValue().get(command.getField());
		command.release();
		return Results.success().andReturn(Values.bufferString2Value(value));
	}
}
