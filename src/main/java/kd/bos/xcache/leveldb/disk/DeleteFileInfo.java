/*
 * Immutable holder: both fields are final and set once in the constructor, and only classes in the
 * same package can build or read it.
 */
package kd.bos.xcache.leveldb.disk;

import java.io.File;

/**
 * A file waiting for deletion, with the time in milliseconds it was queued.
 */
final class DeleteFileInfo {

    private final long time;
    private final File file;

    DeleteFileInfo(long time, File file) {
        this.time = time;
        this.file = file;
    }

    long getTime() {
        return time;
    }

    File getFile() {
        return file;
    }
}
