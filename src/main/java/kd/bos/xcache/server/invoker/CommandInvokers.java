/*
 * Factory bound to one DispatchCenter that makes a fresh invoker for each command. Each invoker is
 * wrapped so callers can attach handlers fluently and then call invoke or invokeSync.
 */
package kd.bos.xcache.server.invoker;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.dispatch.DispatchCenter;
import kd.bos.xcache.server.invoker.impl.DefaultCommandInvoker;
import kd.bos.xcache.server.invoker.impl.LongCommandInvoker;
import kd.bos.xcache.server.invoker.wrapper.FullCommandInvokerWrapper;
import kd.bos.xcache.server.result.model.Result;

public class CommandInvokers {

    private DispatchCenter dispatchCenter;

    private CommandInvokers(DispatchCenter dispatchCenter) {
        this.dispatchCenter = dispatchCenter;
    }

    public static CommandInvokers create(DispatchCenter dispatchCenter) {
        return new CommandInvokers(dispatchCenter);
    }

    /**
     * The Result handed to success handlers is retained by DefaultCommandInvoker, so the receiver
     * must release it.
     */
    public FullCommandInvokerWrapper<Result> newInvoker(Command command) {
        return FullCommandInvokerWrapper.newWrapper(new DefaultCommandInvoker(dispatchCenter, command));
    }

    /**
     * Reads the command's single value as a long; the result must be a SingleValueResult.
     */
    public FullCommandInvokerWrapper<Long> newLongInvoker(Command command) {
        return FullCommandInvokerWrapper.newWrapper(new LongCommandInvoker(dispatchCenter, command));
    }

}
