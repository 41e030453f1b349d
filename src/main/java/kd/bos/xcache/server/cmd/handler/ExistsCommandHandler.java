/*
 * Counts how many of the given keys the global index can find, one lookup per key, and replies
 * with that count as a long.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ExistsCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.Key;

public class ExistsCommandHandler extends AbstractCommandHandler<ExistsCommand> {
	@Override
	public CommandType type() {
		return CommandType.EXISTS;
	}

	@Override
	public Result doHandle(CommandContext context, ExistsCommand command) {
		// A key given twice is counted twice.
		long count = 0;
		for (Key key : command.getKeys()) {
			if (context.globalIndex().find(key) != null) {
				count++;
			}
		}
		// Released only after the loop, since the loop reads the command's keys.
		command.release();
		return Results.success().andReturn(Value.newLong(count));
	}
}
