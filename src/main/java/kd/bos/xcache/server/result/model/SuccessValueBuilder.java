/*
 * Stateless singleton that builds success results: one Value, a list of Values, or a plain OK.
 * Each value result is a new object, while andReturnOperationOK always returns one shared
 * instance. Sharing it works because retain and release on a NoValueResult do nothing.
 */
package kd.bos.xcache.server.result.model;

import java.util.List;

import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.Value;

public class SuccessValueBuilder {

  private static final SuccessValueBuilder INSTANCE = new SuccessValueBuilder();
  private static final NoValueResult OPERATION_OK = new NoValueResult(ErrorCode.SUCCESS.getCode(), null);

  private SuccessValueBuilder() {
  }

  public static SuccessValueBuilder newBuilder() {
    return INSTANCE;
  }

  public SingleValueResult andReturn(Value value) {
    return new SingleValueResult(value);
  }

  public MultiValueResult andReturnArray(List<Value> values) {
    return new MultiValueResult(values);
  }

  public NoValueResult andReturnOperationOK() {
    return OPERATION_OK;
  }

  /**
   * A nil reply.
   */
  public SingleValueResult andReturnEmpty() {
    return andReturn(Value.NULL);
  }
}
