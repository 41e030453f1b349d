/*
 * Weights in bytes that stores sum into their running memory totals.
 */
package kd.bos.xcache.server.store.basic;

/**
 * An object that can estimate the heap memory it holds.
 */
public interface Computable {

    int memSize();
}
