/*
 * Shared hash-write path for XC.HSETEX, HSET and HMSET. The static doHandle finds or creates the
 * hash under the key, puts the field/value pairs, reports the memory change to the index, then
 * either sets expiry or builds the reply. XC.HSETEX rejects non-positive seconds before anything
 * is written and replies with the expire result. HSET and HMSET pass -1 so no expiry is set, and
 * hasReturn picks between the added-field count and an OK reply.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.List;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.HSetCommand;
import kd.bos.xcache.server.cmd.model.XCHSetExCommand;
import kd.bos.xcache.server.cmd.model.param.FieldAndValue;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.DataFactory;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.data.hash.HashCache;
import kd.bos.xcache.server.store.data.hash.HashData;

/**
 * XCHSETEX key field value [field value ...] seconds
 * Sets the string value of a hash field and the expire time (in seconds).
 *
 */
public class XCHSetExCommandHandler extends AbstractCommandHandler<XCHSetExCommand> {
	@Override
	public CommandType type() {
		return CommandType.XC_HSETEX;
	}

	@Override
	public Result doHandle(CommandContext context, XCHSetExCommand command) {
		if(command.getSeconds()<=0){
			// The error text carries the lowercase command name.
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INVALID_EXPIRE_TIME, type().commandName().toLowerCase());
		}

		return  doHandle(context, command.getKey(), command.getFieldAndValueList(), command.getSeconds(), false);
	}

	protected static Result doHandle(CommandContext context, HSetCommand command, boolean hasReturn){
		// -1 means no expiry, since the shared path expires only when seconds is above 0.
		return doHandle(context, command.getKey(), command.getFieldAndValueList(), -1, hasReturn);
	}

	protected static Result doHandle(CommandContext context, Key key, List<FieldAndValue> fieldAndValues, long expireSeconds, boolean hasReturn){
		// get
		CacheObject cache = context.globalIndex().find(key);
		if(null == cache){
			cache = DataFactory.newHashCache();
			// An absent key gets a fresh empty hash stored at once, which then passes the type
			// check below.
			context.globalIndex().put(key, cache);
		}
		if(!(cache instanceof HashCache)){
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ARG_WRONG_TYPE);
		}
		HashData hashData = ((HashCache) cache).getValue();

		//update
		long oldMemory = hashData.memSize();
		Value addCount;
		// A single pair gives 1 when put reports true and 0 otherwise; several pairs reply with
		// the count the bulk put returns.
		if(fieldAndValues.size() == 1){
			FieldAndValue fieldAndValue = fieldAndValues.get(0);
			addCount = hashData.put(fieldAndValue.getField(), fieldAndValue.getValue()) ? Value.LONG_ONE : Value.LONG_ZERO;
		}else {
			addCount = Value.newLong(hashData.put(fieldAndValues));
		}
		long incrementMemory = hashData.memSize()-oldMemory;
		context.globalIndex().updateMemory(key, incrementMemory);

		if(expireSeconds > 0){
			// With expiry the reply is the expire result, the long from expireAt, not the
			// added-field count.
			return ExpireCommandHandler.expire(context, key, expireSeconds);
		}else{
			return hasReturn ? Results.success().andReturn(addCount) : Results.success().andReturnOperationOK();
		}
	}
}
