package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.SetCommand;
import kd.bos.xcache.server.cmd.model.param.ExpireArgs;
import kd.bos.xcache.server.cmd.model.param.NxArgs;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.DataFactory;

/**
 * SET key value [EX seconds] [PX milliseconds] [NX|XX]
 * 成功返回：operation ok~
 *
 */
public class SetCommandHandler extends AbstractCommandHandler<SetCommand> {
	@Override
	public CommandType type() {
		return CommandType.SET;
	}

	@Override
	public Result doHandle(CommandContext context, SetCommand command) {
		// check
		if(!isSet(context, command)){
			command.getValue().release();
			return Results.success().andReturnEmpty();
		}

		Long expireMills = getExpireMills(command);
		// A zero or negative expiry fails here. The value is then released by the base class's
		// release of the failed command.
		if(expireMills != null && expireMills <= 0){
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_SET_INVALID_EXPIRE_TIME);
		}

		// update
		CacheObject cache = DataFactory.newStringCache(command.getValue());
		if(expireMills != null){
			// The cap is converted to milliseconds with a long multiply. For example, PX 1500
			// under a 3600-second cap stays 1500 ms.
			long addTimeMillis = Math.min(expireMills, ServerPlatform.maxExpireTime() * 1000L);
			context.globalIndex().putAndExpire(command.getKey(), cache, System.currentTimeMillis()+addTimeMillis);
		}else{
			context.globalIndex().put(command.getKey(), cache);
		}

		return Results.success().andReturnOperationOK();
	}


	/**
	 * With no expiry arguments this returns null. EX takes precedence over PX; it is capped at the
	 * max expire time before it is scaled by 1000, so EX 5 becomes 5000 and a huge EX cannot overflow.
	 */
	private Long getExpireMills(SetCommand command){
		if(!command.getExpireArgs().isPresent()){
			return null;
		}

		ExpireArgs expireArgs = command.getExpireArgs().get();
		return expireArgs.getSeconds().isPresent()
				? Math.min(expireArgs.getSeconds().get(), ServerPlatform.maxExpireTime()) * 1000 : expireArgs.getMilliseconds().get();
	}

	/**
	 * Without NX/XX the value is always set. XX needs the key to exist and NX needs it absent,
	 * where existence means any type.
	 */
	private static boolean isSet(CommandContext context, SetCommand command){
		if(!command.getNxArgs().isPresent()){
			return true;
		}

		boolean isExists =  context.globalIndex().find(command.getKey()) != null;
		return command.getNxArgs().get().getXx().isPresent() ? isExists : !isExists;
	}


}
