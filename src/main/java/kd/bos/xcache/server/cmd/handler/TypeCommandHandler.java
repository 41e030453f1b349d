/*
 * Replies with the type name of the object stored at a key, as found in the global index. A key
 * with no entry answers the string "none" instead of failing, so this command never returns an
 * error itself.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.TypeCommand;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;

public class TypeCommandHandler extends AbstractCommandHandler<TypeCommand> {
	@Override
	public CommandType type() {
		return CommandType.TYPE;
	}

	@Override
	public Result doHandle(CommandContext context, TypeCommand command) {
		CacheObject cache = context.globalIndex().find(command.getKey());
		// Released before the reply is built; only the looked-up object is needed from here on.
		command.release();
		return Results.success().andReturn(Value.newString(null == cache ? "none" : cache.type()));
	}
}
