/*
 * Removes members from the set under a key and replies with how many were removed. Member buffers
 * are released on both success paths, while a wrong-type failure leaves release to the base
 * handler. A set left empty has its key removed from the index.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SRemCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.set.SetCache;
import kd.bos.xcache.server.store.data.set.SetData;

public class SRemCommandHandler extends AbstractCommandHandler<SRemCommand> {
	@Override
	public CommandType type() {
		return CommandType.SREM;
	}

	@Override
	public Result doHandle(CommandContext context, SRemCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			// The missing-key reply is Values.LONG_EMPTY rather than a computed count.
			releaseParameters(command);
			return Results.success().andReturn(Values.LONG_EMPTY);
		}
		if (!(cache instanceof SetCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		SetData setData = ((SetCache) cache).getValue();

		// update
		long oldMemory = setData.memSize();
		long removedCount = setData.remove(command.getMembers());
		// Computed before the size check but used only when the set still has members.
		long incrementMemory = setData.memSize()-oldMemory;
		if(setData.size() == 0){
			context.globalIndex().remove(command.getKey());
		}else{
			context.globalIndex().updateMemory(command.getKey(), incrementMemory);
		}

		releaseParameters(command);
		return Results.success().andReturn(Value.newLong(removedCount));
	}

	/**
	 * Releases only the member buffers; the key is not released here.
	 */
	private void releaseParameters(SRemCommand command){
		for(BufferString each : command.getMembers()){
			each.release();
		}
	}
}
