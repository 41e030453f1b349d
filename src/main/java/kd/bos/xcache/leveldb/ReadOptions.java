package kd.bos.xcache.leveldb;

/**
 * Nothing is set on it yet; reads use the engine's defaults.
 */
public class ReadOptions {
}
