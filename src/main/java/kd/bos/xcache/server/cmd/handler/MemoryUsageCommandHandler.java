/*
 * Answers MEMORY USAGE with the memSize of the entry stored under the key, as a LONG. A missing
 * key gives an empty reply.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.MemoryUsageCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;

public class MemoryUsageCommandHandler extends AbstractCommandHandler<MemoryUsageCommand> {
	@Override
	public CommandType type() {
		return CommandType.MEMORY_USAGE;
	}

	@Override
	public Result doHandle(CommandContext context, MemoryUsageCommand command) {
		// SAMPLES is accepted and ignored: the size is always computed in full.
		CacheObject cache = context.globalIndex().find(command.getKey());
		// The command is released before the branch, so both the missing-key reply and the size
		// reply follow a release.
		command.release();
		if (null == cache) {
			return Results.success().andReturnEmpty();
		}
		return Results.success().andReturn(Value.newLong(cache.memSize()));
	}
}
