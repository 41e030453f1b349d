/*
 * A single-method contract for giving up whatever resources an object holds.
 */
package kd.bos.xcache.server.common;

/**
 * Something that holds resources until it is released.
 */
public interface Releasable {

  void release();
}
