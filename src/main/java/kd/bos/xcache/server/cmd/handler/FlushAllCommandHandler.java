/*
 * Handles FLUSHALL by clearing every entry from the global index, then replies with the
 * operation-OK result; nothing in the command is read.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.FlushAllCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class FlushAllCommandHandler extends AbstractCommandHandler<FlushAllCommand> {
	@Override
	public CommandType type() {
		return CommandType.FLUSHALL;
	}

	@Override
	public Result doHandle(CommandContext context, FlushAllCommand command) {
		context.globalIndex().clearAll();
		return Results.success().andReturnOperationOK();
	}
}
