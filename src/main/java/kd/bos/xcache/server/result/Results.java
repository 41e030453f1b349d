/*
 * Static entry point that hands out new success and failure builders, and one Convertors instance
 * that all callers share.
 */
package kd.bos.xcache.server.result;

import kd.bos.xcache.server.result.model.FailedValueBuilder;
import kd.bos.xcache.server.result.model.SuccessValueBuilder;

public class Results {

  private Results() {
  }

  private static Convertors convertors = new Convertors();

  public static FailedValueBuilder failed() {
    return FailedValueBuilder.newBuilder();
  }

  public static SuccessValueBuilder success() {
    return SuccessValueBuilder.newBuilder();
  }

  public static Convertors convertors() {
    return convertors;
  }

}
