/*
 * Marker for work a TaskExecutor accepts; adds nothing to Runnable.
 */
package kd.bos.xcache.server.executor;

public interface Task extends Runnable {
}
