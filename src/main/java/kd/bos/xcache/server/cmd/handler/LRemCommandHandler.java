/*
 * Removes occurrences of an element from the list under a key and replies with how many were
 * removed, or 0 when the key is absent. A list left empty loses its key; otherwise the index's
 * memory count is adjusted by the size change.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.LRemCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.list.ListCache;
import kd.bos.xcache.server.store.data.list.ListData;

public class LRemCommandHandler extends AbstractCommandHandler<LRemCommand> {
	@Override
	public CommandType type() {
		return CommandType.LREM;
	}

	@Override
	public Result doHandle(CommandContext context, LRemCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturn(Value.LONG_ZERO);
		}
		if (!(cache instanceof ListCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		ListData listData = ((ListCache) cache).getValue();

		// update
		long oldMemory = listData.memSize();
		long removedCount;
		// Count 0 removes every match, a positive count removes up to that many from the head, and
		// a negative one up to its magnitude from the tail: count -2 calls removeFromLast with 2.
		if(command.getCount() == 0){
			removedCount = listData.remove(command.getElement());
		}else if(command.getCount() > 0){
			removedCount = listData.removeFromFirst(command.getElement(), command.getCount());
		}else{
			removedCount = listData.removeFromLast(command.getElement(), -command.getCount());
		}
		// A list left empty is removed from the index, as SREM and HDEL do.
		if(listData.size() == 0){
			// The whole entry goes, so no memory delta is reported for it.
			context.globalIndex().remove(command.getKey());
		}else{
			// Usually negative, as removal shrinks the list.
			long incrementMemory = listData.memSize()-oldMemory;
			context.globalIndex().updateMemory(command.getKey(), incrementMemory);
		}

		return Results.success().andReturn(Value.newLong(removedCount));
	}
}
