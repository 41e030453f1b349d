/*
 * Sends its command to the DispatchCenter as the local client and routes the result given to the
 * callback. A failure becomes a CommandInvokeException for the error handler; a success passes
 * through the subclass's extractValue to the success handler.
 */
package kd.bos.xcache.server.invoker.impl;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.dispatch.DispatchCenter;
import kd.bos.xcache.server.exception.CommandInvokeException;
import kd.bos.xcache.server.invoker.CommandInvoker;
import kd.bos.xcache.server.invoker.InvokeFailedHandler;
import kd.bos.xcache.server.invoker.InvokeSuccessHandler;
import kd.bos.xcache.server.net.ClientInfo;
import kd.bos.xcache.server.result.model.Result;

abstract class AbstractCommandInvoker<T> implements CommandInvoker<T> {

    private DispatchCenter dispatchCenter;

    private Command command;

    protected AbstractCommandInvoker(DispatchCenter dispatchCenter, Command command) {
        this.dispatchCenter = dispatchCenter;
        this.command = command;
    }

    @Override
    public void invoke(InvokeFailedHandler errorHandler, InvokeSuccessHandler<T> successHandler) {
        dispatchCenter.execute(ClientInfo.LOCAL, command, result -> {
            try {
                if (!result.isSuccess()) {
                    errorHandler.onError(
                            new CommandInvokeException(String.format("status: %s, error: %s",
                                    result.getStatus(),
                                    result.getError())));
                } else {
                    successHandler.onSuccess(extractValue(result));
                }
            } finally {
                // Released even if a handler throws, so a value kept past this point must be
                // copied out or retained in extractValue.
                result.release();
            }
        });
    }

    /**
     * Runs inside the callback before release; DefaultCommandInvoker retains the Result, while
     * LongCommandInvoker copies out a long.
     */
    protected abstract T extractValue(Result result);

}
