/*
 * Answers PING with PONG as a simple string, or with the given message echoed back.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.PingCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class PingCommandHandler extends AbstractCommandHandler<PingCommand> {
	@Override
	public CommandType type() {
		return CommandType.PING;
	}

	@Override
	public Result doHandle(CommandContext context, PingCommand command) {
		// A message is echoed as bytes, while the default answer is built with newString.
		Value value = command.getMessage().isPresent() ? Value.newBytes(command.getMessage().get()) : Value.newString("PONG");
		return Results.success().andReturn(value);
	}
}
