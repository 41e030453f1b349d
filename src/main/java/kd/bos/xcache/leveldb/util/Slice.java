/*
 * Fixed offset and length over a caller's array; nothing is copied, so later changes to the array
 * show through the slice.
 */
package kd.bos.xcache.leveldb.util;

import java.util.Objects;

/**
 * A view of part of a byte array; the array is shared, not copied.
 */
public final class Slice
{
    private final byte[] data;
    private final int offset;
    private final int length;

    public Slice(byte[] data)
    {
        // A null array fails here with NullPointerException on data.length.
        this(data, 0, data.length);
    }

    public Slice(byte[] data, int offset, int length)
    {
        // Rejects a range outside the array with IndexOutOfBoundsException, e.g. offset 4 and
        // length 8 on a 10-byte array.
        Objects.checkFromIndexSize(offset, length, data.length);
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getRawArray()
    {
        return data;
    }

    public int getRawOffset()
    {
        return offset;
    }

    public int length()
    {
        return length;
    }
}
