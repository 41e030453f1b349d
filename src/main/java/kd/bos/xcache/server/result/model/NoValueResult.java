/*
 * Holds no buffers, so retain and release have nothing to count and do nothing.
 */
package kd.bos.xcache.server.result.model;

/**
 * A success with nothing to return (answered as OK), or a failure with its status and message.
 */
public class NoValueResult extends AbstractResult {

  NoValueResult(int status, String error) {
    super(status, error);
  }

  @Override
  public void retain() {
  }

  @Override
  public void release() {
  }
}
