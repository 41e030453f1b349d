/*
 * Handles GET: looks up the key and replies with nil when it is missing, the decimal text of a
 * NumberCache, or the stored bytes of a StringCache. Any other type gets a wrong-type error.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.GetCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.string.NumberCache;
import kd.bos.xcache.server.store.data.string.StringCache;

public class GetCommandHandler extends AbstractCommandHandler<GetCommand> {
	@Override
	public CommandType type() {
		return CommandType.GET;
	}

	@Override
	public Result doHandle(CommandContext context, GetCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		if (null == cache) {
			command.release();
			return Results.success().andReturnEmpty();
		}
		// Numbers are stored as NumberCache and sent back as decimal text, e.g. a value of -42
		// goes out as the bytes of "-42".
		if (cache instanceof NumberCache) {
			command.release();
			return Results.success().andReturn(Value.newBytes(String.valueOf(((NumberCache) cache).getValue())));
		}
		if (!(cache instanceof StringCache)) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		command.release();
		// A swapped value whose disk read fails comes back null and is answered as nil.
		return Results.success().andReturn(Values.bufferString2Value(((StringCache) cache).getValue()));
	}
}
