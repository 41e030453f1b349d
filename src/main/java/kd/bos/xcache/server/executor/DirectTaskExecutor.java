/*
 * Runs each task at once on the submitting thread; start and shutdown do nothing.
 */
package kd.bos.xcache.server.executor;

public class DirectTaskExecutor implements TaskExecutor {

    @Override
    public void start() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void submit(Task task) {
        task.run();
    }

}
