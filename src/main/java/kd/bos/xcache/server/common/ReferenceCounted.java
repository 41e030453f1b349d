/*
 * Extends Releasable with retain, so one holder's release does not end another's hold.
 */
package kd.bos.xcache.server.common;

/**
 * Each retain() must be matched by one release().
 */
public interface ReferenceCounted extends Releasable {

  void retain();
}
