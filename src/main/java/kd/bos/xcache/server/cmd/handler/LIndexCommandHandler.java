/*
 * Answers LINDEX by reading one element from a list stored under the key. A missing key gives an
 * empty reply. An entry of another type fails with the wrong-type error. The element found is
 * converted by Values.bufferString2Value.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.LIndexCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.list.ListCache;

public class LIndexCommandHandler extends AbstractCommandHandler<LIndexCommand> {
	@Override
	public CommandType type() {
		return CommandType.LINDEX;
	}

	@Override
	public Result doHandle(CommandContext context, LIndexCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			// A missing key is not an error here; the reply is the empty value from
			// andReturnEmpty.
			return Results.success().andReturnEmpty();
		}
		if (!(cache instanceof ListCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		BufferString element = ((ListCache) cache).getValue().get(command.getIndex());
		command.release();
		// The element belongs to the list rather than the command, so it can still be converted
		// after the command is released.
		return Results.success().andReturn(Values.bufferString2Value(element));
	}
}
