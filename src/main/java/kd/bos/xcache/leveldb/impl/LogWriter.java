/*
 * Record-level write side of a log; implementations append each record and release their file when
 * closed through Closeable.
 */
package kd.bos.xcache.leveldb.impl;

import java.io.Closeable;
import java.io.IOException;

import kd.bos.xcache.leveldb.util.Slice;

public interface LogWriter
        extends Closeable
{
    /**
     * Appends one record, split into chunks as needed; force also syncs it to the device.
     */
    void addRecord(Slice record, boolean force)
            throws IOException;
}
