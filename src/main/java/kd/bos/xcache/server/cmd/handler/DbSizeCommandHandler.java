/*
 * Answers DBSIZE with the size the global index reports, as a long; nothing in the command is read
 * or released.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.DbSizeCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class DbSizeCommandHandler extends AbstractCommandHandler<DbSizeCommand> {
	@Override
	public CommandType type() {
		return CommandType.DBSIZE;
	}

	@Override
	public Result doHandle(CommandContext context, DbSizeCommand command) {
		return Results.success().andReturn(Value.newLong(context.globalIndex().size()));
	}
}
