/*
 * Replies to XC.DISKKEYS with the keys the partition index reports as persisted, filtered by the
 * optional pattern.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.List;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.XCDiskKeysCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

/**
 * XC.DISKKEYS [PATTERN pattern]
 * List keys stored in disk,
 * 成功返回：数组
 *
 */
public class XCDiskKeysCommandHandler extends AbstractCommandHandler<XCDiskKeysCommand> {
	@Override
	public CommandType type() {
		return CommandType.XC_DISK_KEYS;
	}

	@Override
	public Result doHandle(CommandContext context, XCDiskKeysCommand command) {
		// Only this partition's index is asked, not allGlobalIndices, so the reply covers this
		// partition alone.
		List<Value> values = Values.keys2List(context.globalIndex().allPersistKeys(command.getPattern()));
		return Results.success().andReturnArray(values);
	}
}
