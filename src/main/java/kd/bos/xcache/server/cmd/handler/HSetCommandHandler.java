package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HSetCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.model.Result;

/**
 * HSET key field value [field value ...]
 * Sets the string value of a hash field.
 * 成功返回：新增字段数
 *
 */
public class HSetCommandHandler extends AbstractCommandHandler<HSetCommand> {
	@Override
	public CommandType type() {
		return CommandType.HSET;
	}

	@Override
	public Result doHandle(CommandContext context, HSetCommand command) {
		// With hasReturn true, the reply is the number of fields that were newly added.
		// Overwritten fields count as zero.
		return XCHSetExCommandHandler.doHandle(context, command, true);
	}
}
