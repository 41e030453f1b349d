/*
 * Answers SADD by adding members to a set stored under the key, creating an empty set first when
 * the key is missing. After the add, the set's memory change is reported to the partition index.
 * The reply is how many members were new.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SAddCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.DataFactory;
import kd.bos.xcache.server.store.data.set.SetCache;
import kd.bos.xcache.server.store.data.set.SetData;

public class SAddCommandHandler extends AbstractCommandHandler<SAddCommand> {
	@Override
	public CommandType type() {
		return CommandType.SADD;
	}

	@Override
	public Result doHandle(CommandContext context, SAddCommand command) {
		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			cache = DataFactory.newSetCache();
			// The fresh set is indexed before the type check, so a missing key always ends up
			// holding a set.
			context.globalIndex().put(command.getKey(), cache);
		}
		if (!(cache instanceof SetCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		SetData setData = ((SetCache) cache).getValue();

		// update: the set keeps new members and releases duplicates
		long oldMemory = setData.memSize();
		// Only new members are counted. SADD k a b on a set that holds {a} answers 1.
		long addedCount = setData.add(command.getMembers());
		context.globalIndex().updateMemory(command.getKey(), setData.memSize()-oldMemory);

		return Results.success().andReturn(Value.newLong(addedCount));
	}
}
