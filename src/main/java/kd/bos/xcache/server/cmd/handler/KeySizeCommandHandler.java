/*
 * Answers KEYSIZE with the number of keys in the context's partition index that globalIndex().size
 * returns for the command's pattern, as a single LONG.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.KeySizeCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class KeySizeCommandHandler extends AbstractCommandHandler<KeySizeCommand> {
	@Override
	public CommandType type() {
		return CommandType.KEYSIZE;
	}

	@Override
	public Result doHandle(CommandContext context, KeySizeCommand command) {
		return Results.success().andReturn(Value.newLong(context.globalIndex().size(command.getPattern())));
	}
}
