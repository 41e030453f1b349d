/*
 * Answers SCANDATA by running ScanCommandHandler.scan with a mapper that turns each matching entry
 * into a nested [key, type, memory size] list.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Arrays;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ScanDataCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.model.Result;

/**
 * SCANDATA cursor [MATCH pattern] [COUNT count] [TYPE type] [MEMORY memory]
 * Same walk and cursor as SCAN; returns [cursor, [[key, type, memory size] ...]].
 *
 */
public class ScanDataCommandHandler extends AbstractCommandHandler<ScanDataCommand> {
	@Override
	public CommandType type() {
		return CommandType.SCANDATA;
	}

	@Override
	public Result doHandle(CommandContext context, ScanDataCommand command) {
		// Key and type are built as BYTES and the size as a LONG, as scan requires for values
		// placed inside a nested list.
		return ScanCommandHandler.scan(context, command, (key, cache) -> Value.newList(Arrays.asList(
				Value.newBytes(key.getBytes()), Value.newBytes(cache.type()), Value.newLong(cache.memSize()))));
	}
}
