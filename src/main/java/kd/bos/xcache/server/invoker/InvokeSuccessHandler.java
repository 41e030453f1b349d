/*
 * Receives the value extracted from a successful command invocation.
 */
package kd.bos.xcache.server.invoker;

public interface InvokeSuccessHandler<T> {

    void onSuccess(T value);

}
