/*
 * Deletes files after a fixed 20-second delay, on a single background thread. delete(File) stamps
 * each file with the current time and adds it to the end of a queue. A task scheduled with a fixed
 * delay of one timeUnit deletes files from the head of the queue for as long as the head entry is
 * old enough. Entries added through delete(File) arrive in time order, so stopping at the first
 * entry that is too young leaves only younger entries behind. close() stops the thread at once,
 * and queued files are left on disk.
 */
package kd.bos.xcache.leveldb.disk;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteFileService implements AutoCloseable {

    private final ScheduledExecutorService scheduledService;
    private final Logger logger = LoggerFactory.getLogger(DeleteFileService.class);
    private final Queue<DeleteFileInfo> deleteFileInfos = new LinkedBlockingQueue<>();
    /**
     * This is always 20 seconds, whatever timeUnit is; timeUnit only sets how often the queue is
     * checked.
     */
    private final long DELETE_FILE_DELAY_TIME = TimeUnit.SECONDS.toMillis(20);
    private final TimeUnit timeUnit;
    private final String name;

    DeleteFileService(TimeUnit timeUnit, String name) {
        this.timeUnit = timeUnit;
        this.name = name;
        // The executor must exist before registerDeleteTask schedules work on it.
        this.scheduledService = initDeleteFileService();
        registerDeleteTask();
        logger.info("Init delete file service");
    }

    public DeleteFileService(String name) {
        this(TimeUnit.SECONDS, name);
    }

    private void registerDeleteTask() {

        // The task runs once at once, then one timeUnit after each run ends. For example, with
        // seconds, a file queued at t=0 is deleted by the first run at or after t=20s, up to about
        // 21s later.
        scheduledService.scheduleWithFixedDelay(() -> {

            boolean find;
            do {
                find = false;
                DeleteFileInfo deleteFileInfo = deleteFileInfos.peek();
                if (deleteFileInfo != null) {
                    // Only the head is checked, so the loop ends at the first entry that is too
                    // young, even if later entries are older.
                    if (System.currentTimeMillis() - deleteFileInfo.getTime() >= DELETE_FILE_DELAY_TIME) {
                        find = true;
                        // Calling peek and then poll removes the same entry only because this
                        // scheduled thread is the only code that removes entries.
                        deleteFileInfos.poll();
                        if (logger.isDebugEnabled()) {
                            logger.debug("Delete file " + deleteFileInfo.getFile().getPath());
                        }

                        // A failed delete is logged and its entry is still dropped, not put back
                        // in the queue.
                        if (!deleteFileInfo.getFile().delete()) {
                            logger.warn("Delete file " + deleteFileInfo.getFile().getPath() + " failed");
                        }
                    }
                }
            } while (find);

        }, 0, 1, timeUnit);
    }

    private ScheduledExecutorService initDeleteFileService() {
        // %s becomes a counter starting at 0, so for the name db the thread is
        // xcache-db-delete-file-0.
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("xcache-" + name + "-delete-file-%s")
                .setUncaughtExceptionHandler((t, e) -> logger.warn("Error when delete files " + e.getMessage(), e))
                .build();
        return Executors.newSingleThreadScheduledExecutor(threadFactory);
    }

    public void delete(File file) {
        delete(new DeleteFileInfo(System.currentTimeMillis(), file));
    }

    /**
     * Takes a timestamp from the caller, so the entry can be due earlier or later than one made by
     * delete(File).
     */
    void delete(DeleteFileInfo fileInfo) {
        deleteFileInfos.offer(fileInfo);
    }

    @Override
    public void close() {
        if (scheduledService != null) {
            // shutdownNow interrupts a running task and cancels future runs.
            scheduledService.shutdownNow();
        }
        logger.info("Close delete file service");
    }
}
