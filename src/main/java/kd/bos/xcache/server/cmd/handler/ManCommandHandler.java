/*
 * Answers MAN with the usage line and description of a command. It resolves the command type from
 * one name or from a name and subcommand, then reads the usage from CommandCenter.metadata and the
 * description from the CommandType. A command without metadata fails with the unsupported-command
 * error.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.xcache.server.cmd.CommandCenter;
import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ManCommand;
import kd.bos.xcache.server.cmd.parser.CommandMetadata;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

/**
 * MAN command [subcommand]
 * Returns an array [usage, description].
 *
 */
public class ManCommandHandler extends AbstractCommandHandler<ManCommand> {
	@Override
	public CommandType type() {
		return CommandType.MAN;
	}

	@Override
	public Result doHandle(CommandContext context, ManCommand command) {
		Optional<String> subCommand = command.getSubCommand();
		// The two-argument lookup lets a command and subcommand pair resolve to its own
		// CommandType.
		Optional<CommandType> commandType = subCommand.isPresent()
				? CommandType.findCommandType(command.getCommand(), subCommand.get())
				: CommandType.findCommandType(command.getCommand());
		// Unknown, unregistered and inner commands have no metadata.
		CommandMetadata metadata = commandType.isPresent() ? CommandCenter.metadata(commandType.get()) : null;
		if (null == metadata) {
			// The error names the command as the client wrote it, joined with a space when a
			// subcommand was given, for example "a b".
			String name = subCommand.isPresent() ? command.getCommand() + " " + subCommand.get() : command.getCommand();
			return Results.failed().andError(ErrorCode.COMMAND_UNSUPPORTED_ERROR, name);
		}
		// The reply is always a two-element array: the usage first, then the description.
		return Results.success().andReturnArray(Arrays.asList(Value.newBytes(metadata.getUsage()),
				Value.newBytes(commandType.get().desc())));
	}
}
