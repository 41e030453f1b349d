/*
 * Turns each record into one or more chunks that never cross a block boundary, each a header of
 * checksum, length and type followed by payload. blockOffset is the only state and carries across
 * calls, so one writer must see all of a file's records in order. Subclasses supply write, which
 * must append bytes in call order, and force; addRecord calls force only when asked.
 */
package kd.bos.xcache.leveldb.impl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kd.bos.xcache.leveldb.util.Slice;

import static kd.bos.xcache.leveldb.impl.LogConstants.BLOCK_SIZE;
import static kd.bos.xcache.leveldb.impl.LogConstants.HEADER_SIZE;

/**
 * Splits records into chunks of the log format; subclasses only put the bytes into the file.
 */
abstract class AbstractLogWriter
        implements LogWriter
{
    /**
     * Chunk types stored in the header's type byte: FULL for a record that fits in one chunk,
     * otherwise FIRST, any MIDDLE chunks, then LAST.
     */
    private static final int FULL = 1;
    private static final int FIRST = 2;
    private static final int MIDDLE = 3;
    private static final int LAST = 4;

    /**
     * Passed to Logs.getChunkChecksum with every chunk; how it shapes the checksum is decided
     * there.
     */
    private final boolean isFactCheckSum;
    // Bytes already written into the current block
    private int blockOffset;

    AbstractLogWriter(boolean isFactCheckSum)
    {
        this.isFactCheckSum = isFactCheckSum;
    }

    @Override
    public void addRecord(Slice record, boolean force)
            throws IOException
    {
        byte[] data = record.getRawArray();
        int offset = record.getRawOffset();
        int remaining = record.length();
        boolean begin = true;

        // An empty record still gets one FULL chunk, hence do-while.
        do {
            int bytesLeftInBlock = BLOCK_SIZE - blockOffset;
            if (bytesLeftInBlock < HEADER_SIZE) {
                // No room for a header: zero-fill the block tail and start a new block.
                write(new byte[bytesLeftInBlock]);
                blockOffset = 0;
                bytesLeftInBlock = BLOCK_SIZE;
            }

            // Example: a 10-byte record with room for 4 payload bytes gives a FIRST chunk of 4,
            // which fills the block; the next pass pads nothing, starts a block and writes LAST
            // with 6. If exactly HEADER_SIZE bytes are left, a header-only chunk with an empty
            // fragment is written.
            int fragmentLength = Math.min(remaining, bytesLeftInBlock - HEADER_SIZE);
            boolean end = fragmentLength == remaining;
            int type = begin ? (end ? FULL : FIRST) : (end ? LAST : MIDDLE);

            byte[] chunk = new byte[HEADER_SIZE + fragmentLength];
            // Header first: the checksum Logs computes for this type and fragment, then the length
            // as a short, then the type byte; the payload follows. All in little-endian order.
            ByteBuffer.wrap(chunk)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(Logs.getChunkChecksum(isFactCheckSum, type, data, offset, fragmentLength))
                    .putShort((short) fragmentLength)
                    .put((byte) type)
                    .put(data, offset, fragmentLength);
            write(chunk);

            // Advance past the whole chunk, header included, so the next pass measures the space
            // left in this block correctly.
            blockOffset += chunk.length;
            offset += fragmentLength;
            remaining -= fragmentLength;
            begin = false;
        } while (remaining > 0);

        if (force) {
            force();
        }
    }

    abstract void write(byte[] bytes)
            throws IOException;

    abstract void force()
            throws IOException;
}
