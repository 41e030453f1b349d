/*
 * Answers SLOWLOG GET by fetching entries from SlowLogManger, with or without a count, and
 * converting each through SlowLog.toValue into an array reply.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SlowLogGetCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.slowlog.SlowLog;
import kd.bos.xcache.server.slowlog.SlowLogManger;

public class SlowLogGetCommandHandler extends AbstractCommandHandler<SlowLogGetCommand> {
	@Override
	public CommandType type() {
		return CommandType.SLOWLOG_GET;
	}

	@Override
	public Result doHandle(CommandContext context, SlowLogGetCommand command) {
		// Newest first. Without a count every kept entry is returned; a negative count does the same.
		List<SlowLog> slowLogs = command.getCount().isPresent()
				? SlowLogManger.get(command.getCount().get().intValue()) : SlowLogManger.getAll();
		// The list is sized to the number of entries fetched, and their order is kept in the
		// reply.
		List<Value> values = new ArrayList<>(slowLogs.size());
		for (SlowLog each : slowLogs) {
			values.add(each.toValue());
		}
		return Results.success().andReturnArray(values);
	}
}
