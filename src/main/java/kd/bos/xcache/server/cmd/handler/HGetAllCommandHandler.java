/*
 * Handles HGETALL: flattens the hash into one array of alternating field and value, so a hash of n
 * fields yields 2n entries. A missing key yields an empty array and a non-hash key gets a
 * wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HGetAllCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.data.hash.HashCache;
import kd.bos.xcache.server.store.data.hash.HashData;

public class HGetAllCommandHandler extends AbstractCommandHandler<HGetAllCommand> {
	@Override
	public CommandType type() {
		return CommandType.HGETALL;
	}

	@Override
	public Result doHandle(CommandContext context, HGetAllCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturnArray(Collections.emptyList());
		}
		if (!(cache instanceof HashCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		HashData hashData = ((HashCache) cache).getValue();
		// field1, value1, field2, value2, ...
		Set<Key> fields = hashData.fields();
		// Sized for exactly two slots per field, e.g. 3 fields give a capacity of 6.
		List<Value> values = new ArrayList<>(fields.size() * 2);
		for (Key field : fields) {
			values.add(Value.newBytes(field.getBytes()));
			// Values go through bufferString2Value, the same conversion GET and HGET use for
			// stored strings.
			values.add(Values.bufferString2Value(hashData.get(field)));
		}
		command.release();
		return Results.success().andReturnArray(values);
	}
}
