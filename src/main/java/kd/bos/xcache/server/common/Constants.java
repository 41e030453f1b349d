/*
 * Shared limits on command length, and the numeric codes for server online and offline status.
 */
package kd.bos.xcache.server.common;

public class Constants {

  public static final int MAX_COMMAND_LEN = 128;

  public static final int MIN_COMMAND_LEN = 1;

  // 服务器运行显示状态
  public static final int SERVER_STATUS_ONLINE = 0;
  public static final int SERVER_STATUS_OFFLINE = -1;

  private Constants() {
  }
}
