/*
 * Removes all the given keys from the global index in one call and replies with the count the
 * index returns. The command is released after the removal, once its keys are no longer needed.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.DelCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class DelCommandHandler extends AbstractCommandHandler<DelCommand> {
	@Override
	public CommandType type() {
		return CommandType.DEL;
	}

	@Override
	public Result doHandle(CommandContext context, DelCommand command) {
		long removed = context.globalIndex().remove(command.getKeys());
		command.release();
		return Results.success().andReturn(Value.newLong(removed));
	}
}
