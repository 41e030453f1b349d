/*
 * Common last step of every wrapper stage: run the command, delivering results to handlers.
 */
package kd.bos.xcache.server.invoker.wrapper;

@SuppressWarnings("unused")
public interface CommandInvokerWrapper {

    /**
     * Asynchronous execution
     */
    void invoke();

}
