/*
 * Stage reached after onError; the caller either attaches a success handler and gets the final
 * stage, or invokes, with or without one.
 */
package kd.bos.xcache.server.invoker.wrapper;

import kd.bos.xcache.server.invoker.InvokeSuccessHandler;

public class AsyncOnErrorInvokeWrapper<S> implements CommandInvokerWrapper {

    private final FullCommandInvokerWrapper<S> delegate;

    AsyncOnErrorInvokeWrapper(FullCommandInvokerWrapper<S> fullCommandInvokerWrapper) {
        this.delegate = fullCommandInvokerWrapper;
    }

    /**
     * Writes into the shared wrapper, so the handler set here is the one invoke later uses.
     */
    public AsyncOnAllInvokeWrapper<S> onSuccess(InvokeSuccessHandler<S> successHandler) {
        this.delegate.successHandler = successHandler;
        return new AsyncOnAllInvokeWrapper<>(this.delegate);
    }

    /**
     * With no success handler set, the delegate falls back to its do-nothing default.
     */
    @Override
    public void invoke() {
        this.delegate.invoke();
    }

    /**
     * Asynchronous execution
     *
     * @param successHandler success handler
     */
    public void invoke(InvokeSuccessHandler<S> successHandler) {
        this.delegate.successHandler = successHandler;
        this.delegate.invoke();
    }
}
