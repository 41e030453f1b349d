/*
 * Answers RPUSH by appending the elements to a list stored under the key, creating an empty list
 * first when the key is missing. After the append, the list's memory growth is reported to the
 * partition index. The reply is the new list length.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.RPushCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.DataFactory;
import kd.bos.xcache.server.store.data.list.ListCache;
import kd.bos.xcache.server.store.data.list.ListData;

public class RPushCommandHandler extends AbstractCommandHandler<RPushCommand> {
	@Override
	public CommandType type() {
		return CommandType.RPUSH;
	}

	@Override
	public Result doHandle(CommandContext context, RPushCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			// The new list is indexed before the type check, so pushing to a missing key always
			// lands in this fresh list.
			cache = DataFactory.newListCache();
			context.globalIndex().put(command.getKey(), cache);
		}
		if (!(cache instanceof ListCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		ListData listData = ((ListCache) cache).getValue();

		// update: the list keeps the element buffers
		long oldMemory = listData.memSize();
		listData.addLast(command.getElements());
		// The index's memory count changes by exactly the growth measured around addLast.
		context.globalIndex().updateMemory(command.getKey(), listData.memSize()-oldMemory);

		// The reply is the total size after the push, so pushing 3 elements onto a 2-element list
		// answers 5.
		return Results.success().andReturn(Value.newLong(listData.size()));
	}
}
