/*
 * Answers RESET_MEMORY with the LONG value that globalIndex().resetUsedMemory returns when given
 * the command's percent.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ResetMemoryCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class ResetMemoryCommandHandler extends AbstractCommandHandler<ResetMemoryCommand> {
	@Override
	public CommandType type() {
		return CommandType.RESET_MEMORY;
	}

	@Override
	public Result doHandle(CommandContext context, ResetMemoryCommand command) {
		// A single LONG value: the summed result is read by LongCommandInvoker.
		return Results.success().andReturn(Value.newLong(context.globalIndex().resetUsedMemory(command.getPercent())));
	}
}
