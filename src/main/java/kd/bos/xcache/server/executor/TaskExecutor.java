/*
 * Lifecycle and submission contract for running Tasks; implementations may require start before
 * submit.
 */
package kd.bos.xcache.server.executor;

public interface TaskExecutor {

    void start();

    void shutdown();

    void submit(Task task);

}
