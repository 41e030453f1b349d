/*
 * Static helpers for log files. One picks a writer implementation, and the others compute the
 * masked checksum of a chunk from its type id and payload.
 */
package kd.bos.xcache.leveldb.impl;

import java.io.File;
import java.io.IOException;

import kd.bos.xcache.leveldb.crc32.Crc32C;
import kd.bos.xcache.leveldb.crc32.Crc32CFactory;
import kd.bos.xcache.leveldb.util.Slice;

public final class Logs

{
    private Logs()
    {
    }

    public static LogWriter createLogWriter(boolean isFactCheckSum, File file, long fileNumber)
            throws IOException
    {
        //使用的是mmap时
        if (LevelDBFactory.USE_MMAP) {
            // The memory-mapped writer and the FileChannel writer take the same arguments, so the
            // flag alone decides which is used.
            return new MMapLogWriter(isFactCheckSum, file, fileNumber);
        }
        return new FileChannelLogWriter(isFactCheckSum, file, fileNumber);
    }

    public static int getChunkChecksum(boolean isFactCheckSum, int chunkTypeId, Slice slice)
    {
        // Passes the slice's raw array and offset straight through, so no bytes are copied.
        return getChunkChecksum(isFactCheckSum, chunkTypeId, slice.getRawArray(), slice.getRawOffset(), slice.length());
    }

    public static int getChunkChecksum(boolean isFactCheckSum, int chunkTypeId, byte[] buffer, int offset, int length)
    {
        // Compute the crc of the record type and the payload.
        Crc32C crc32C = Crc32CFactory.createChecksum(isFactCheckSum);
        // The type id is hashed before the payload, so the same payload with a different chunk
        // type gives a different checksum.
        crc32C.update(chunkTypeId);
        crc32C.update(buffer, offset, length);

        // When isFactCheckSum is false, this value comes from NonCrc32C rather than
        // PureJavaCrc32C.
        return crc32C.getMaskedValue();
    }

}
