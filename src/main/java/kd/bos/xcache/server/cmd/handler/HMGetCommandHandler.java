/*
 * Answers HMGET by looking up the key in the context's partition index and returning one reply
 * element per requested field, in request order. A hash key gives the stored values, converted by
 * Values.bufferString2Value. A missing key gives all nils. Any other type of entry fails with the
 * wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HMGetCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.hash.HashCache;

public class HMGetCommandHandler extends AbstractCommandHandler<HMGetCommand> {
	@Override
	public CommandType type() {
		return CommandType.HMGET;
	}

	@Override
	public Result doHandle(CommandContext context, HMGetCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			// A missing key still answers with one nil per requested field rather than an empty
			// array, so three fields give [nil, nil, nil].
			return Results.success().andReturnArray(Collections.nCopies(command.getFields().size(), Value.NULL));
		}
		if (!(cache instanceof HashCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		// A missing field comes back null and becomes a nil element.
		List<Value> values = ((HashCache) cache).getValue().get(command.getFields()).stream()
				.map(Values::bufferString2Value)
				.collect(Collectors.toList());
		// The command is released only after its fields have been used for the lookup and the
		// found values have been turned into reply values.
		command.release();
		return Results.success().andReturnArray(values);
	}
}
