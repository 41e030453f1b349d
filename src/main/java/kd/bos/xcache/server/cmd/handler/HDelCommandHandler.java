/*
 * Handles HDEL: removes the given fields from a hash and replies with how many were removed, or
 * LONG_EMPTY when the key is missing. Afterwards it either drops the emptied hash from the index
 * or reports the change in memory to it.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HDelCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.hash.HashCache;
import kd.bos.xcache.server.store.data.hash.HashData;

public class HDelCommandHandler extends AbstractCommandHandler<HDelCommand> {
	@Override
	public CommandType type() {
		return CommandType.HDEL;
	}

	@Override
	public Result doHandle(CommandContext context, HDelCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturn(Values.LONG_EMPTY);
		}
		if (!(cache instanceof HashCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		HashData hashData = ((HashCache) cache).getValue();

		// update
		long oldMemory = hashData.memSize();
		// Memory is measured before and after removal so the index gets the difference, e.g. 500
		// bytes before and 380 after passes -120.
		long removedCount = hashData.remove(command.getFields());
		// A hash left empty is removed from the index, as SREM does with an empty set.
		if(hashData.size() == 0){
			context.globalIndex().remove(command.getKey());
		}else{
			context.globalIndex().updateMemory(command.getKey(), hashData.memSize()-oldMemory);
		}

		// The hash keeps none of the fields given, so the command is released on success too.
		command.release();
		return Results.success().andReturn(Value.newLong(removedCount));
	}
}
