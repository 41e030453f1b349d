/*
 * Stage reached after onSuccess; it either invokes with the default logging error handler or takes
 * an error handler and returns the final stage.
 */
package kd.bos.xcache.server.invoker.wrapper;

import kd.bos.xcache.server.invoker.InvokeFailedHandler;

public class AsyncOnSuccessInvokeWrapper<S> implements CommandInvokerWrapper {

    private FullCommandInvokerWrapper<S> delegate;

    AsyncOnSuccessInvokeWrapper(FullCommandInvokerWrapper<S> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public AsyncOnAllInvokeWrapper<S> onError(InvokeFailedHandler errorHandler) {
        this.delegate.errorHandler = errorHandler;
        return new AsyncOnAllInvokeWrapper<>(this.delegate);
    }

    @Override
    public void invoke() {
        // Without onError, failures are only logged at warn level.
        this.delegate.invoke();
    }

}
