/*
 * Callback told how many bytes are corrupt and why, given as text or as an exception.
 */
package kd.bos.xcache.leveldb.impl;

public interface LogMonitor
{
    void corruption(long bytes, String reason);

    void corruption(long bytes, Throwable reason);
}
