/*
 * Receives the failure of a command invocation as a CommandInvokeException.
 */
package kd.bos.xcache.server.invoker;

import kd.bos.xcache.server.exception.CommandInvokeException;

public interface InvokeFailedHandler {

    void onError(CommandInvokeException exception);

}
