/*
 * Answers INCR by delegating to IncrByCommandHandler.incrBy with a delta of 1, so it shares that
 * method's creation, type and overflow rules.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.IncrCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.model.Result;

public class IncrCommandHandler extends AbstractCommandHandler<IncrCommand> {
	@Override
	public CommandType type() {
		return CommandType.INCR;
	}

	@Override
	public Result doHandle(CommandContext context, IncrCommand command) {
		return IncrByCommandHandler.incrBy(context, command.getKey(), 1);
	}
}
