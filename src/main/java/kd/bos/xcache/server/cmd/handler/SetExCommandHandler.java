/*
 * Answers SETEX by storing the value as a string entry with an absolute expiry time through
 * putAndExpire. The reply is OK.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SetExCommand;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.DataFactory;

public class SetExCommandHandler extends AbstractCommandHandler<SetExCommand> {
	@Override
	public CommandType type() {
		return CommandType.SETEX;
	}

	@Override
	public Result doHandle(CommandContext context, SetExCommand command) {
		// Zero or negative seconds are rejected, and the error message names the command in lower
		// case.
		if(command.getSeconds()<=0){
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INVALID_EXPIRE_TIME, type().commandName().toLowerCase());
		}

		// Seconds are capped at ServerPlatform.maxExpireTime() before being turned into
		// milliseconds, so SETEX k 60 v expires 60000 ms after now when the cap is higher.
		long addTimeMillis = Math.min(command.getSeconds(), ServerPlatform.maxExpireTime()) * 1000;
		// No type check is made on an existing entry before putAndExpire is called with the new
		// string cache.
		context.globalIndex().putAndExpire(command.getKey(), DataFactory.newStringCache(command.getValue()), System.currentTimeMillis()+addTimeMillis);
		return Results.success().andReturnOperationOK();
	}
}
