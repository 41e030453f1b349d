/*
 * Final stage of the handler chain: both handlers are set on the shared wrapper, and only invoke
 * remains.
 */
package kd.bos.xcache.server.invoker.wrapper;

public class AsyncOnAllInvokeWrapper<S> implements CommandInvokerWrapper {

    private FullCommandInvokerWrapper<S> delegate;

    AsyncOnAllInvokeWrapper(FullCommandInvokerWrapper<S> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void invoke() {
        this.delegate.invoke();
    }

}
