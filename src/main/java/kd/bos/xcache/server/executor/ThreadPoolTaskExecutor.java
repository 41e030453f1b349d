/*
 * Runs tasks on a fixed pool of named daemon threads fed by a bounded queue, sized by
 * ServerPlatform through the public constructor. Start builds the pool and shutdown drains it,
 * both synchronized and idempotent through the volatile isStarted flag. Submitting before start or
 * after shutdown throws UnExceptedException, and calling start after shutdown builds a fresh pool.
 */
package kd.bos.xcache.server.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.xcache.server.common.ThreadFactories;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.UnExceptedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolTaskExecutor implements TaskExecutor {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolTaskExecutor.class);

    private static final String THREAD_NAME_PREFIX = "Task-Executor-";

    private volatile boolean isStarted;

    private final long maxWaitMillForShutdown;

    private ExecutorService executorService;

    private final int threadCounts;

    private final int queueSize;

    @SuppressWarnings("unused")
    public ThreadPoolTaskExecutor() {
        this(ServerPlatform.taskExecutorThreadCount(),
                ServerPlatform.taskExecutorQueueCount(),
                ServerPlatform.taskExecutorShutdownTimeoutMillis());
    }

    ThreadPoolTaskExecutor(int threadCounts, int queueSize, long maxWaitMillForShutdown) {
        this.maxWaitMillForShutdown = maxWaitMillForShutdown;
        this.threadCounts = threadCounts;
        this.queueSize = queueSize;
    }

    private void initExecutorService() {
        // When the queue is full, the pool's default policy rejects further submissions with
        // RejectedExecutionException; queueSize must be at least 1.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(this.queueSize);
        if (this.executorService != null) {
            this.executorService.shutdownNow();
        }
        // Equal core and max sizes with zero keep-alive allow at most threadCounts threads and
        // keep each one once it is created; threadCounts must be at least 1.
        this.executorService = new ThreadPoolExecutor(threadCounts, threadCounts,
                0, TimeUnit.MILLISECONDS,
                queue,
                ThreadFactories.get().newNamedDaemon(THREAD_NAME_PREFIX));
    }

    @Override
    public synchronized void start() {
        if (isStarted) {
            return;
        }
        initExecutorService();
        isStarted = true;
    }

    @Override
    public synchronized void shutdown() {
        if (!isStarted) {
            return;
        }
        executorService.shutdown();
        try {
            // Returns false if tasks are still running after maxWaitMillForShutdown; with 5000
            // that is roughly five seconds.
            boolean isTermination = executorService.awaitTermination(maxWaitMillForShutdown, TimeUnit.MILLISECONDS);
            if (!isTermination) {
                if (log.isInfoEnabled()) {
                    log.info(String.format("Shutdown directly after wait %s milliseconds", maxWaitMillForShutdown));
                }
                // Interrupts running tasks and drops queued ones.
                executorService.shutdownNow();
            }
            isStarted = false;
        } catch (InterruptedException e) {
            // An interrupt during the wait stops the pool at once and re-sets this thread's
            // interrupt flag.
            executorService.shutdownNow();
            isStarted = false;
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void submit(Task task) {
        if (!isStarted) {
            throw new UnExceptedException("Executor has not been started or has been terminated");
        }
        executorService.submit(task);
    }

}
