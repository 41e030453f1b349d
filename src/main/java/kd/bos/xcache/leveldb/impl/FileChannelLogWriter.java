/*
 * Log writer that appends chunks straight to a file channel opened in append mode, so every write
 * lands at the current end of the file, after any existing content. force syncs the file when
 * addRecord asks for it.
 */
package kd.bos.xcache.leveldb.impl;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

public class FileChannelLogWriter
        extends AbstractLogWriter
{
    private final FileChannel fileChannel;

    public FileChannelLogWriter(boolean isFactCheckSum, File file, long fileNumber)
            throws IOException
    {
        super(isFactCheckSum);
        this.fileChannel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND);
    }

    @Override
    void write(byte[] bytes)
            throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // FileChannel.write may write fewer bytes than asked, so loop until the buffer is drained.
        while (buffer.hasRemaining()) {
            fileChannel.write(buffer);
        }
    }

    @Override
    void force()
            throws IOException
    {
        // force(false) syncs the file's content but not necessarily its metadata.
        fileChannel.force(false);
    }

    @Override
    public void close()
            throws IOException
    {
        fileChannel.close();
    }
}
