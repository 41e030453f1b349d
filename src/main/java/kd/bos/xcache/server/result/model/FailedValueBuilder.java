/*
 * Stateless singleton that builds every failure as a NoValueResult holding its status and message.
 */
package kd.bos.xcache.server.result.model;

import kd.bos.xcache.server.exception.ErrorCode;

public class FailedValueBuilder {

  private static final FailedValueBuilder INSTANCE = new FailedValueBuilder();

  private FailedValueBuilder() {
  }

  public static FailedValueBuilder newBuilder() {
    return INSTANCE;
  }

  public Result andError(ErrorCode code, String... args) {
    // The cast spreads args as separate format arguments instead of passing the array as a single
    // one.
    return andError(code.getCode(), code.format((Object[]) args));
  }

  public Result andError(int status, String error) {
    return new NoValueResult(status, error);
  }
}
