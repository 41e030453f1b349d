/*
 * Handles DECRBY by negating the decrement and passing the result to IncrByCommandHandler.incrBy,
 * so both commands share the same update and reply code.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.DecrByCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

public class DecrByCommandHandler extends AbstractCommandHandler<DecrByCommand> {
	@Override
	public CommandType type() {
		return CommandType.DECRBY;
	}

	@Override
	public Result doHandle(CommandContext context, DecrByCommand command) {
		long delta;
		// Long.MIN_VALUE has no positive counterpart, so it cannot be negated into a delta.
		try {
			// Example: a decrement of 5 becomes a delta of -5; on overflow the error is returned
			// before the key is touched.
			delta = Math.negateExact(command.getDecrement());
		} catch (ArithmeticException e) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INCREMENT_OVERFLOW);
		}
		return IncrByCommandHandler.incrBy(context, command.getKey(), delta);
	}
}
