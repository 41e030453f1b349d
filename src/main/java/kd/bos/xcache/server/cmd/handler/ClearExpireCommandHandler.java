/*
 * Handles CLEAR_EXPIRE by asking the global index to clear expired entries. It replies with the
 * long clearExpire returns, sent back as is; what that number counts is decided by the index.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ClearExpireCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class ClearExpireCommandHandler extends AbstractCommandHandler<ClearExpireCommand> {
	@Override
	public CommandType type() {
		return CommandType.CLEAR_EXPIRE;
	}

	@Override
	public Result doHandle(CommandContext context, ClearExpireCommand command) {
		return Results.success().andReturn(Value.newLong(context.globalIndex().clearExpire()));
	}
}
