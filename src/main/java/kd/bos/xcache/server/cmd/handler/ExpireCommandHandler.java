/*
 * Sets a key's expiry a number of seconds from now, capped at the platform maximum; the static
 * expire is also reused by the hash and list handlers that set expiry after writing.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ExpireCommand;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.result.model.SingleValueResult;
import kd.bos.xcache.server.store.data.Key;

public class ExpireCommandHandler extends AbstractCommandHandler<ExpireCommand> {
	@Override
	public CommandType type() {
		return CommandType.EXPIRE;
	}

	@Override
	public Result doHandle(CommandContext context, ExpireCommand command) {
		return expire(context, command.getKey(), command.getSeconds());
	}

	protected static SingleValueResult expire(CommandContext context, Key key, long seconds) {
		long currentTime = System.currentTimeMillis();
		// Capping before the scale by 1000 bounds the product; for example seconds 30 gives a
		// deadline of now plus 30000 ms.
		long expireSeconds = Math.min(seconds, ServerPlatform.maxExpireTime());
		long addTimeMillis = expireSeconds * 1000;

		// The reply is the long returned by the index's expireAt, passed through unchanged.
		long result = context.globalIndex().expireAt(key, currentTime + addTimeMillis);

		return Results.success().andReturn(Value.newLong(result));
	}
}
