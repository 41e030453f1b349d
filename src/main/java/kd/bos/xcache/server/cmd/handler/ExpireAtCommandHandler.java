/*
 * Sets an absolute expiry, given in seconds, on one key and replies with the index's result. The
 * time is clamped and converted to milliseconds before it reaches the index.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ExpireAtCommand;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class ExpireAtCommandHandler extends AbstractCommandHandler<ExpireAtCommand> {
	@Override
	public CommandType type() {
		return CommandType.EXPIREAT;
	}

	@Override
	public Result doHandle(CommandContext context, ExpireAtCommand command) {
		// Capped like EXPIRE. A time not in the future deletes the key and still answers 1. The
		// seconds are bounded before they become milliseconds, so a huge timestamp cannot overflow.
		long maxTimeMillis = System.currentTimeMillis() + ServerPlatform.maxExpireTime() * 1000;
		// Example: with maxExpireTime 60 and now at 1000000 ms, maxTimeMillis is 1060000, so a
		// timestamp of 5000 s is cut to 1060 s and passed as 1060000 ms; a negative timestamp
		// becomes 0.
		long timeMillis = Math.min(Math.max(command.getTimestamp(), 0), maxTimeMillis / 1000) * 1000;

		long result = context.globalIndex().expireAt(command.getKey(), timeMillis);
		command.release();
		return Results.success().andReturn(Value.newLong(result));
	}
}
