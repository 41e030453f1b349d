/*
 * Looks up the remaining time to live of a key in the context's global index and returns it as a
 * long reply. The index's answer is passed on unchanged, so every case, a missing key included, is
 * decided by the index.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.TtlCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class TtlCommandHandler extends AbstractCommandHandler<TtlCommand> {
	@Override
	public CommandType type() {
		return CommandType.TTL;
	}

	@Override
	public Result doHandle(CommandContext context, TtlCommand command) {
		long ttl = context.globalIndex().ttl(command.getKey());
		// Released after the lookup, because the lookup is the only step that needs the command's
		// key.
		command.release();
		return Results.success().andReturn(Value.newLong(ttl));
	}
}
