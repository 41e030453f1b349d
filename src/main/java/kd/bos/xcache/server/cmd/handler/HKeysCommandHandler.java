/*
 * Handles HKEYS: replies with the hash's field names as an array built by Values.keys2List. A
 * missing key gets an empty array and a key of another type gets a wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Collections;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HKeysCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.hash.HashCache;

public class HKeysCommandHandler extends AbstractCommandHandler<HKeysCommand> {
	@Override
	public CommandType type() {
		return CommandType.HKEYS;
	}

	@Override
	public Result doHandle(CommandContext context, HKeysCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturnArray(Collections.emptyList());
		}
		if (!(cache instanceof HashCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// Released before fields() is read, since the reply is built from the hash's own field
		// keys, not the command's.
		command.release();
		return Results.success().andReturnArray(Values.keys2List(((HashCache) cache).getValue().fields()));
	}
}
