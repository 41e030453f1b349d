package kd.bos.xcache.leveldb;

/**
 * Nothing is set on it yet; writes use the engine's defaults.
 */
public class WriteOptions {
}
