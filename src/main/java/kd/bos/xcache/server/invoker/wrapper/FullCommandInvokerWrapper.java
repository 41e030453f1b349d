/*
 * Holds one CommandInvoker plus the error and success handlers that the fluent onError and
 * onSuccess stages write into, then runs it either through those handlers or synchronously. Each
 * stage object keeps a reference to this same wrapper, so handlers set at any stage are the ones
 * invoke uses. Invoke substitutes JUST_LOGGER and DO_NOTHING for any handler left null. invokeSync
 * ignores both fields and blocks on a ResultHolderHandler instead.
 */
package kd.bos.xcache.server.invoker.wrapper;

import kd.bos.xcache.server.exception.CommandInvokeException;
import kd.bos.xcache.server.invoker.CommandInvoker;
import kd.bos.xcache.server.invoker.InvokeFailedHandler;
import kd.bos.xcache.server.invoker.InvokeSuccessHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FullCommandInvokerWrapper
 *
 * @param <T> 命令返回的数据类型
 */
public class FullCommandInvokerWrapper<T> implements CommandInvokerWrapper {

    private static final Logger log = LoggerFactory.getLogger(FullCommandInvokerWrapper.class);

    private final CommandInvoker<T> invoker;

    /**
     * Protected so the stage classes in this package can set the handlers directly.
     */
    protected InvokeFailedHandler errorHandler;

    protected InvokeSuccessHandler<T> successHandler;

    private FullCommandInvokerWrapper(CommandInvoker<T> invoker) {
        this.invoker = invoker;
    }

    public static <T> FullCommandInvokerWrapper<T> newWrapper(CommandInvoker<T> commandInvoker) {
        return new FullCommandInvokerWrapper<>(commandInvoker);
    }

    public AsyncOnErrorInvokeWrapper<T> onError(InvokeFailedHandler errorHandler) {
        this.errorHandler = errorHandler;
        return new AsyncOnErrorInvokeWrapper<>(this);
    }

    public AsyncOnSuccessInvokeWrapper<T> onSuccess(InvokeSuccessHandler<T> successHandler) {
        this.successHandler = successHandler;
        return new AsyncOnSuccessInvokeWrapper<>(this);
    }

    /**
     * Asynchronous execution
     */
    @Override
    public void invoke() {
        // The unchecked cast is harmless because DO_NOTHING never reads its argument.
        this.invoker.invoke(
                this.errorHandler == null ? JUST_LOGGER : this.errorHandler,
                this.successHandler == null ? (InvokeSuccessHandler<T>) DO_NOTHING : this.successHandler);
    }

    /**
     * Synchronous execution
     *
     * @return {@link T}
     * @throws CommandInvokeException some errors
     */
    public T invokeSync() throws CommandInvokeException {
        ResultHolderHandler<T> resultHolderHandler = new ResultHolderHandler<>();
        // One object serves as both handlers, so whichever is called fills the same slot that get
        // waits on.
        this.invoker.invoke(resultHolderHandler, resultHolderHandler);
        return resultHolderHandler.get();
    }

    /**
     * DefaultImpl: failed handler
     */
    static final InvokeFailedHandler JUST_LOGGER = e -> log.warn(e.getMessage());

    /**
     * DefaultImpl: success handler
     */
    static final InvokeSuccessHandler<?> DO_NOTHING = v -> {};

}
