/*
 * Runs one command and reports to the failure or the success handler.
 */
package kd.bos.xcache.server.invoker;

public interface CommandInvoker<T> {

    void invoke(InvokeFailedHandler errorHandler, InvokeSuccessHandler<T> successHandler);

}
