/*
 * Contract for one command kind: type names the command it serves, and handle turns a parsed
 * command and its context into a Result.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.model.Result;

public interface CommandHandler<T extends Command> {
	CommandType type();

	Result handle(CommandContext context, T command);
}
