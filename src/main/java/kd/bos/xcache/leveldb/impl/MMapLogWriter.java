/*
 * Log writer that writes through a memory-mapped window of PAGE_SIZE bytes and maps the next
 * window when one fills. fileOffset plus the buffer's position is the logical end of the log, and
 * close truncates the file to it.
 */
package kd.bos.xcache.leveldb.impl;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.nio.file.StandardOpenOption;

public class MMapLogWriter
        extends AbstractLogWriter
{
    /**
     * 1024 * 1024 = 1048576 bytes per window; mapping past the end grows the file, so until close
     * it can be up to this much longer than the log.
     */
    private static final int PAGE_SIZE = 1024 * 1024;

    private final FileChannel fileChannel;
    // File position where the current window starts
    private long fileOffset;
    private MappedByteBuffer mappedByteBuffer;

    public MMapLogWriter(boolean isFactCheckSum, File file, long fileNumber)
            throws IOException
    {
        super(isFactCheckSum);
        this.fileChannel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
        // The first window starts at position 0, so this writer writes from the start of the file
        // over any existing bytes.
        this.mappedByteBuffer = fileChannel.map(MapMode.READ_WRITE, 0, PAGE_SIZE);
    }

    @Override
    void write(byte[] bytes)
            throws IOException
    {
        int offset = 0;
        while (offset < bytes.length) {
            if (!mappedByteBuffer.hasRemaining()) {
                // Window full: map the next one right after it.
                mappedByteBuffer.force();
                // The buffer is full here, so position equals PAGE_SIZE: after the first window
                // fileOffset is 1048576 and the next window covers 1048576 to 2097151.
                fileOffset += mappedByteBuffer.position();
                mappedByteBuffer = fileChannel.map(MapMode.READ_WRITE, fileOffset, PAGE_SIZE);
            }
            // Copy as much as fits in the current window; a chunk can span two windows.
            int length = Math.min(bytes.length - offset, mappedByteBuffer.remaining());
            mappedByteBuffer.put(bytes, offset, length);
            offset += length;
        }
    }

    @Override
    void force()
    {
        // Syncs only the current window; earlier windows were forced when the writer moved past
        // them.
        mappedByteBuffer.force();
    }

    @Override
    public void close()
            throws IOException
    {
        // Cut off the unused rest of the window; the GC unmaps it.
        mappedByteBuffer.force();
        // Cut to the bytes actually written, e.g. two full windows plus 100 bytes gives 2097252.
        fileChannel.truncate(fileOffset + mappedByteBuffer.position());
        fileChannel.close();
    }
}
