/*
 * Stores the status and error text common to all result kinds, leaving retain and release to
 * subclasses. Success means status equals the SUCCESS code.
 */
package kd.bos.xcache.server.result.model;

import kd.bos.xcache.server.exception.ErrorCode;

abstract class AbstractResult implements Result {

  private final int status;
  private final String error;

  AbstractResult(int status, String error) {
    this.status = status;
    this.error = error;
  }

  @Override
  public boolean isSuccess() {
    return status == ErrorCode.SUCCESS.getCode();
  }

  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public String getError() {
    return error;
  }
}
