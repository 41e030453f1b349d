/*
 * Answers COMMAND with the names of all non-inner command types as an array of strings, or with an
 * empty reply when the command carries the docs flag.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.xcache.server.cmd.CommandCenter;
import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.CommandCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class CommandCommandHandler extends AbstractCommandHandler<CommandCommand> {
	@Override
	public CommandType type() {
		return CommandType.COMMAND;
	}

	@Override
	public Result doHandle(CommandContext context, CommandCommand command) {
		if(command.hasDocs()){
			return Results.success().andReturnEmpty();
		}

		// Order comes from CommandCenter.commands, which sorts by enum constant name, while the
		// reply shows commandName, so the text may not look alphabetical where the two differ.
		List<Value> values = CommandCenter.commands().stream()
				.map(CommandType::commandName)
				.map(Value::newString)
				.collect(Collectors.toList());
		return Results.success().andReturnArray(values);
	}
}
