/*
 * Answers SMEMBERS by converting every member of a set stored under the key into a reply value. A
 * missing key gives an empty array. An entry of another type fails with the wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SMembersCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.set.SetCache;

public class SMembersCommandHandler extends AbstractCommandHandler<SMembersCommand> {
	@Override
	public CommandType type() {
		return CommandType.SMEMBERS;
	}

	@Override
	public Result doHandle(CommandContext context, SMembersCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			// A missing key answers with an empty array, not nil.
			return Results.success().andReturnArray(Collections.emptyList());
		}
		if (!(cache instanceof SetCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// The reply order is whatever order SetData.members() returns.
		List<Value> values = ((SetCache) cache).getValue().members().stream()
				.map(Values::bufferString2Value)
				.collect(Collectors.toList());
		command.release();
		return Results.success().andReturnArray(values);
	}
}
