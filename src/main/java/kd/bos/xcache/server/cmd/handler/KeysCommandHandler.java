/*
 * Answers KEYS with the keys of the context's partition index that allKeys returns for the
 * pattern, converted by Values.keys2List into an array reply.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.KeysCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class KeysCommandHandler extends AbstractCommandHandler<KeysCommand> {
	@Override
	public CommandType type() {
		return CommandType.KEYS;
	}

	@Override
	public Result doHandle(CommandContext context, KeysCommand command) {
		return Results.success().andReturnArray(Values.keys2List(context.globalIndex().allKeys(command.getPattern())));
	}
}
