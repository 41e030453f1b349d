/*
 * Success result wrapping one Value, with status fixed to SUCCESS and no error; retain and release
 * go straight to that value.
 */
package kd.bos.xcache.server.result.model;

import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.Value;

public class SingleValueResult extends AbstractResult {

  private final Value data;

  SingleValueResult(Value data) {
    super(ErrorCode.SUCCESS.getCode(), null);
    this.data = data;
  }

  public Value getData() {
    return data;
  }

  @Override
  public void retain() {
    data.retain();
  }

  @Override
  public void release() {
    data.release();
  }
}
