/*
 * Answers LSET by replacing the element at an index of an existing list. After the replacement,
 * the change in the list's memory size is reported to the partition index. The reply is OK.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.LSetCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.list.ListCache;
import kd.bos.xcache.server.store.data.list.ListData;

public class LSetCommandHandler extends AbstractCommandHandler<LSetCommand> {
	@Override
	public CommandType type() {
		return CommandType.LSET;
	}

	@Override
	public Result doHandle(CommandContext context, LSetCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			// Unlike RPUSH, LSET never creates the key, so a missing key is an error.
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_KEY_NOT_EXISTS);
		}
		if (!(cache instanceof ListCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		ListData listData = ((ListCache) cache).getValue();

		// update: set throws before it takes the element, so the failed result releases it
		long oldMemory = listData.memSize();
		try {
			listData.set(command.getIndex(), command.getElement());
		} catch (IndexOutOfBoundsException e) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INDEX_OUT_OF_RANGE, e.getMessage());
		}
		// Only the difference is reported. Replacing a 10-byte element with a 30-byte one adds 20
		// to the index's used memory, and a shorter element gives a negative delta.
		context.globalIndex().updateMemory(command.getKey(), listData.memSize()-oldMemory);

		return Results.success().andReturnOperationOK();
	}
}
