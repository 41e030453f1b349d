/*
 * Success result holding a list of Values; one retain or release on the result changes the count
 * of each listed value once.
 */
package kd.bos.xcache.server.result.model;

import java.util.List;

import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.Value;

/**
 * Values nested inside a LIST value are not counted by retain and release.
 */
public class MultiValueResult extends AbstractResult {

  private final List<Value> data;

  MultiValueResult(List<Value> data) {
    super(ErrorCode.SUCCESS.getCode(), null);
    this.data = data;
  }

  public List<Value> getData() {
    return data;
  }

  @Override
  public void retain() {
    data.forEach(Value::retain);
  }

  @Override
  public void release() {
    data.forEach(Value::release);
  }
}
