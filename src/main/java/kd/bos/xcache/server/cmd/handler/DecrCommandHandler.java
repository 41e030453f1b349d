/*
 * DECR is INCRBY with a fixed delta of -1, passed with the command's key to
 * IncrByCommandHandler.incrBy, which builds the reply.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.DecrCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.model.Result;

public class DecrCommandHandler extends AbstractCommandHandler<DecrCommand> {
	@Override
	public CommandType type() {
		return CommandType.DECR;
	}

	@Override
	public Result doHandle(CommandContext context, DecrCommand command) {
		return IncrByCommandHandler.incrBy(context, command.getKey(), -1);
	}
}
