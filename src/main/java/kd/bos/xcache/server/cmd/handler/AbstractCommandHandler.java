/*
 * Runs each handler's doHandle under its partition index's lock, a write lock when the command
 * type writes data and a read lock otherwise, then retains the result.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.concurrent.locks.Lock;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.result.model.Result;

public abstract class AbstractCommandHandler<T extends Command> implements CommandHandler<T> {
	@Override
	public Result handle(CommandContext context, T command) {
		Lock lock = hasWriteOperation() ? context.globalIndex().writeLock() : context.globalIndex().readLock();
		lock.lock();
		try {
			Result result = doHandle(context, command);
			result.retain();

			if(!result.isSuccess()){
				// Failed results release the command here, so a subclass that returns a failure
				// must not release it as well.
				command.release();
			}
			return result;
		} finally {
			// In finally so an exception from doHandle or retain still frees the lock.
			lock.unlock();
		}
	}
	public abstract Result doHandle(CommandContext context, T command);

	protected boolean hasWriteOperation(){
		return type().dataWrite();
	}
}
