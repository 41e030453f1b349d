/*
 * Replaces the list under a key with a new one holding the given elements and sets its expiry,
 * replying with the new length. Non-positive seconds and keys holding a non-list value are
 * rejected before anything is written.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.XCLResetExCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.DataFactory;
import kd.bos.xcache.server.store.data.list.ListCache;

/**
 * XC.LRESETEX key seconds element [element ...]
 * Replace all elements in list and set expire seconds.
 * 成功返回：integer 新的列表长度
 *
 */
public class XCLResetExCommandHandler extends AbstractCommandHandler<XCLResetExCommand> {
	@Override
	public CommandType type() {
		return CommandType.XC_LRESETEX;
	}

	@Override
	public Result doHandle(CommandContext context, XCLResetExCommand command) {
		if(command.getSeconds()<=0){
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INVALID_EXPIRE_TIME, type().commandName().toLowerCase());
		}

		// get
		CacheObject cache = context.globalIndex().find(command.getKey());
		// A missing key is accepted, and an existing list is discarded rather than edited.
		if(cache != null && !(cache instanceof ListCache)){
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		ListCache listCache = DataFactory.newListCache();
		listCache.getValue().addLast(command.getElements());
		context.globalIndex().put(command.getKey(), listCache);
		// Runs after put because expire acts on the key in the index; its result is ignored in
		// favour of the length.
		ExpireCommandHandler.expire(context, command.getKey(), command.getSeconds());

		// For example three elements give a reply of 3.
		return Results.success().andReturn(Value.newLong(listCache.length()));
	}
}
