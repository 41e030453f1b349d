/*
 * Answers LRANGE by taking the start to stop slice of a list stored under the key and converting
 * each element into a reply value. A missing key gives an empty array. An entry of another type
 * fails with the wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.LRangeCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.list.ListCache;

public class LRangeCommandHandler extends AbstractCommandHandler<LRangeCommand> {
	@Override
	public CommandType type() {
		return CommandType.LRANGE;
	}

	@Override
	public Result doHandle(CommandContext context, LRangeCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			// A missing key answers with an empty array, not nil.
			return Results.success().andReturnArray(Collections.emptyList());
		}
		if (!(cache instanceof ListCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// Start and stop go to ListData.range exactly as the client sent them, so any handling of
		// negative or out-of-range indexes happens there.
		List<Value> values = ((ListCache) cache).getValue().range(command.getStart(), command.getStop()).stream()
				.map(Values::bufferString2Value)
				.collect(Collectors.toList());
		command.release();
		return Results.success().andReturnArray(values);
	}
}
