package kd.bos.xcache.leveldb.impl;

public final class LogConstants
{
    /**
     * A 32768-byte block minus the 7-byte header leaves at most 32761 payload bytes for one chunk.
     */
    public static final int BLOCK_SIZE = 32768;

    // Header is checksum (4 bytes), length (2 bytes), type (1 byte).
    public static final int HEADER_SIZE = 3 + 4;

    private LogConstants()
    {
    }
}
