/*
 * Answers the slow-log length command with the number of entries SlowLogManger holds at the moment
 * of handling, sent back as a long reply. It reads no key and no store, so the context and the
 * command object go unused.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SlowLogLenCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.slowlog.SlowLogManger;

public class SlowLogLenCommandHandler extends AbstractCommandHandler<SlowLogLenCommand> {
	@Override
	public CommandType type() {
		return CommandType.SLOWLOG_LEN;
	}

	@Override
	public Result doHandle(CommandContext context, SlowLogLenCommand command) {
		return Results.success().andReturn(Value.newLong(SlowLogManger.size()));
	}
}
