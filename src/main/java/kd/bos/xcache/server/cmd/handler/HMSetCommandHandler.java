package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HMSetCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.model.Result;

/**
 * HMSET key field value [field value ...]
 * Sets the values of multiple fields.
 * 成功返回：operation ok~
 *
 */
public class HMSetCommandHandler extends AbstractCommandHandler<HMSetCommand> {
	@Override
	public CommandType type() {
		return CommandType.HMSET;
	}

	@Override
	public Result doHandle(CommandContext context, HMSetCommand command) {
		// This shares the HSET path with hasReturn false, so the reply is operation OK rather than
		// the count of new fields. No expiry is applied.
		return XCHSetExCommandHandler.doHandle(context, command, false);
	}
}
