/*
 * Inserts an element next to a pivot in the list under a key, replying with the new length, -1
 * when the pivot is not found, or 0 when the key is absent. A key holding another type fails with
 * a wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.LInsertCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.list.ListCache;
import kd.bos.xcache.server.store.data.list.ListData;

public class LInsertCommandHandler extends AbstractCommandHandler<LInsertCommand> {
	@Override
	public CommandType type() {
		return CommandType.LINSERT;
	}

	@Override
	public Result doHandle(CommandContext context, LInsertCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		// A missing key is a success, so the base handler will not release the command; it is
		// released here.
		if (null == cache) {
			command.release();
			return Results.success().andReturn(Value.LONG_ZERO);
		}
		if (!(cache instanceof ListCache)) {
			// No release here: the base handler releases the command for failed results.
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		ListData listData = ((ListCache) cache).getValue();

		// update
		long oldMemory = listData.memSize();
		boolean foundPivot;
		if(command.isBefore()){
			foundPivot = listData.insertBefore(command.getPivot(), command.getElement());
		}else{
			foundPivot = listData.insertAfter(command.getPivot(), command.getElement());
		}
		if(foundPivot){
			// Memory is measured around the insert and the difference reported, so the index's
			// accounting tracks the list; memSize 100 before and 140 after reports +40.
			long incrementMemory = listData.memSize()-oldMemory;
			context.globalIndex().updateMemory(command.getKey(), incrementMemory);
			return Results.success().andReturn(Value.newLong(listData.size()));
		}else{
			// The list is unchanged, so no memory update is needed.
			return Results.success().andReturn(Value.newLong(-1));
		}
	}
}
