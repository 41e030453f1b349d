/*
 * Turns a command invocation into a blocking call by serving as both handlers. Whichever outcome
 * arrives, value or exception, goes into one SetFuture slot that get reads.
 */
package kd.bos.xcache.server.invoker.wrapper;

import kd.bos.xcache.server.common.SetFuture;
import kd.bos.xcache.server.exception.CommandInvokeException;
import kd.bos.xcache.server.exception.CommandInvokeInterruptedException;
import kd.bos.xcache.server.invoker.InvokeFailedHandler;
import kd.bos.xcache.server.invoker.InvokeSuccessHandler;

class ResultHolderHandler<T> implements InvokeSuccessHandler<T>, InvokeFailedHandler {

    private SetFuture<Object> outcome = new SetFuture<>();

    public ResultHolderHandler() {
    }

    @Override
    public void onSuccess(T value) {
        doPut(value);
    }

    private void doPut(Object value) {
        outcome.set(value);
    }

    public T get() throws CommandInvokeException {
        try {
            Object v = outcome.get();
            // The slot is untyped, so a stored CommandInvokeException marks failure and is
            // rethrown; anything else, null included, is the value.
            if (v instanceof CommandInvokeException) {
                throw (CommandInvokeException) v;
            } else {
                @SuppressWarnings("unchecked")
                T t = (T) v;
                return t;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting the interrupted wait as a
            // CommandInvokeInterruptedException.
            Thread.currentThread().interrupt();
            throw new CommandInvokeInterruptedException(e);
        }
    }

    @Override
    public void onError(CommandInvokeException exception) {
        doPut(exception);
    }

}
