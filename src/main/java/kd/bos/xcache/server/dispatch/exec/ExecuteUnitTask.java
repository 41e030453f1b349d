/*
 * Runs one routed unit. It looks up the handler for the command's type in CommandCenter, runs it,
 * lets the unit's group join the result if there is one, and passes the single final result to the
 * tail handler. Exceptions from the handler or from joining become failed results, so the tail
 * handler still receives an answer. The command is retained on entry and released on exit,
 * spanning its use by the slow log, which measures the client's original command from its creation
 * time.
 */
package kd.bos.xcache.server.dispatch.exec;

import kd.bos.xcache.server.cmd.CommandCenter;
import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.handler.CommandHandler;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.exception.ErrorCodeException;
import kd.bos.xcache.server.executor.Task;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.handler.TailResultHandler;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.slowlog.SlowLogManger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one unit on its partition. Every command gets exactly one result, failures included, and
 * the tail handler receives it after the handler has returned.
 */
public class ExecuteUnitTask implements Task {

    private static final Logger log = LoggerFactory.getLogger(ExecuteUnitTask.class);

    private final CommandContext context;
    private final ExecuteUnit unit;
    private final TailResultHandler tailHandler;

    private ExecuteUnitTask(CommandContext context, ExecuteUnit unit, TailResultHandler tailHandler){
        this.context = context;
        this.unit = unit;
        this.tailHandler = tailHandler;
    }

    public static ExecuteUnitTask create(CommandContext context, ExecuteUnit unit, TailResultHandler tailHandler){
        return new ExecuteUnitTask(context, unit, tailHandler);
    }

    @Override
    public void run() {
        Command command = unit.getCommand();
        // Keeps the arguments readable for the slow log after the handler has released them.
        command.retain();
        Result result;
        try {
            CommandHandler handler = CommandCenter.getHandler(command.type());
            result = handler.handle(context, command);
        } catch (Exception e) {
            // Only the exception path releases here, standing in for the release that the existing
            // comment above leaves to the handler on the normal path.
            command.release();
            result = failed(e);
        }

        try {
            // For a grouped unit this returns null on every unit but the last to finish; for a
            // lone unit it returns the result unchanged.
            result = unit.complete(result);
        } catch (Exception e) {
            // The results of the group could not be joined.
            result = failed(e);
        }

        // Null while other units of the same client command are still running.
        if(result != null){
            // Timed from the origin, so a split or broadcast command counts from the creation of
            // the client's command to the end of its last unit.
            slowLog(unit.getOrigin());
            tailHandler.handle(result);
        }
        command.release();
    }

    private void slowLog(Command command){
        // Example: a command created 2,500,000 ns earlier gives costMicros 2,500.
        long costMicros = (System.nanoTime() - command.createTimeInNanos()) / 1000;
        if(SlowLogManger.isEnable() && SlowLogManger.isSlowLog(costMicros)){
            // Recorded with the host and port of this task's client connection.
            SlowLogManger.addSlowLog(costMicros, command, context.client().getHost(), context.client().getPort());
        }
    }

    private static Result failed(Exception e){
        if(e instanceof ErrorCodeException){
            // Keeps the exception's own error code and message.
            return Results.failed().andError(((ErrorCodeException) e).getErrorCode().getCode(), e.getMessage());
        }
        // Only unexpected errors log the stack trace.
        log.warn(e.getMessage(), e);
        // Any other exception answers with COMMAND_INVOKE_ERROR, with the exception message passed
        // as a format argument of that code.
        return Results.failed().andError(ErrorCode.COMMAND_INVOKE_ERROR, e.getMessage());
    }
}
