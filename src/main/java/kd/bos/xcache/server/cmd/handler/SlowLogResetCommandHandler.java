/*
 * Empties the slow log through SlowLogManger and answers with the standard OK reply. The command
 * carries no arguments, so nothing is read from it, and no key or partition store is touched.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SlowLogResetCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.slowlog.SlowLogManger;

public class SlowLogResetCommandHandler extends AbstractCommandHandler<SlowLogResetCommand> {
	@Override
	public CommandType type() {
		return CommandType.SLOWLOG_RESET;
	}

	@Override
	public Result doHandle(CommandContext context, SlowLogResetCommand command) {
		SlowLogManger.reset();
		return Results.success().andReturnOperationOK();
	}
}
