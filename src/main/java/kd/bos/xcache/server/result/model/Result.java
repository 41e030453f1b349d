/*
 * Combines status reporting with reference counting, so results that wrap buffers can be retained
 * and released.
 */
package kd.bos.xcache.server.result.model;

import kd.bos.xcache.server.common.ReferenceCounted;

/**
 * Outcome of a command: status 0 is success, any other status is an error code with its message.
 */
public interface Result extends ReferenceCounted {

  boolean isSuccess();

  int getStatus();

  String getError();
}
