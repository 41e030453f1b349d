/*
 * Keeps a process-wide slow-command log in one static RingBuffer whose capacity comes from
 * ServerPlatform.slowlogMaxLen. Entries record the cost, the command's name and arguments, and the
 * client's host and port. Before storing or logging, arguments are cut to at most 32, and each to
 * 128 characters, with a trailing note counting what was dropped. Enabling and the slow threshold
 * are read from ServerPlatform on each call, while the buffer capacity is fixed at class load.
 */
package kd.bos.xcache.server.slowlog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.common.RingBuffer;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.util.ByteBufUtil;

public class SlowLogManger {

  public static final String ARGS_DELIMITER = " ";

  /**
   * Caps used when rendering arguments: the first covers argument count, the second the length of
   * each argument.
   */
  private static final int SLOWLOG_ENTRY_MAX_ARGC = 32;
  private static final int SLOWLOG_ENTRY_MAX_STRING = 128;

  private SlowLogManger() {
  }

  /**
   * Read once at class initialisation, so later config changes don't resize the buffer.
   */
  private static final int size = ServerPlatform.slowlogMaxLen();
  private static final RingBuffer<SlowLog> ringBuffer = new RingBuffer<>(size);

  public static boolean isEnable() {
    // A negative threshold disables the slow log.
    return ServerPlatform.slowlogLogSlowerThanMicroseconds() >= 0;
  }

  public static boolean isSlowLog(long costMirco) {
    long logSlower = ServerPlatform.slowlogLogSlowerThanMicroseconds();

    // && binds tighter than ||, so 0 logs every command and a positive threshold logs only costs
    // strictly above it. For example, with 1000, a cost of 1000 is not slow but 1001 is.
    return logSlower > 0 && costMirco > logSlower || logSlower == 0;
  }

  public static SlowLog addSlowLog(long costMirco, Command command, String host, int port) {

    List<Value> args = toValueArgs(command);

    // The client address is stored as the UTF-8 bytes of "host:port".
    Value hostAndPort = Value
        .newBytes(String.format("%s:%s", host, port).getBytes(StandardCharsets.UTF_8));

    SlowLog result = SlowLog.create(costMirco, args, hostAndPort);
    ringBuffer.add(result);
    return result;
  }

  public static String asLogInfo(Command command) {
    // Throws NullPointerException for a null command. The rendered text uses the same truncated
    // arguments as stored entries, joined by single spaces.
    Objects.requireNonNull(command);

    StringBuilder target = new StringBuilder();
    List<Value> args = toValueArgs(command);
    boolean isFirst = true;
    for (Value value : args) {
      if (isFirst) {
        isFirst = false;
      } else {
        target.append(ARGS_DELIMITER);
      }

      target.append(new String(value.getBytes(), StandardCharsets.UTF_8));
    }

    return target.toString();
  }

  private static List<Value> toValueArgs(Command command) {
    List<Value> args = new LinkedList<>();
    // The order is main command, then the subcommand if it has one, then the truncated arguments.
    args.add(Value.newBytes(command.type().mainCommand()));
    if (command.type().subCommand() != null) {
      args.add(Value.newBytes(command.type().subCommand()));
    }

    args.addAll(toValueArgs(command.args()));
    return args;
  }

  private static List<Value> toValueArgs(List<Object> args) {
    // For 40 arguments, more is 8 and size is 32, so the list holds 32 values plus "... (8 more
    // arguments)", sized 33 up front. The local size shadows the static capacity field.
    int more = args.size() - SLOWLOG_ENTRY_MAX_ARGC;
    int size = Math.min(args.size(), SLOWLOG_ENTRY_MAX_ARGC);
    List<Value> result = new ArrayList<>(more > 0 ? size + 1 : size);
    for (int i = 0; i < size; i++) {
      result.add(toValue(args.get(i)));
    }

    if (more > 0) {
      result.add(Value.newBytes(String.format("... (%s more arguments)", more)));
    }

    return result;
  }

  private static Value toValue(Object arg) {
    String argString;
    if (arg instanceof BufferString) {
      BufferString bs = (BufferString) arg;

      int totalLen = bs.length();
      if (totalLen <= SLOWLOG_ENTRY_MAX_STRING) {
        argString = subString(bs, bs.length());
      } else {
        // A 200-long BufferString keeps its first 128 and gains "... (72 more bytes)".
        argString = String.format("%s... (%s more bytes)", subString(bs, SLOWLOG_ENTRY_MAX_STRING),
            totalLen
                - SLOWLOG_ENTRY_MAX_STRING);
      }
    } else {
      // Other arguments go through String.valueOf, so null becomes "null" and length is counted in
      // chars.
      String s = String.valueOf(arg);

      if (s.length() <= SLOWLOG_ENTRY_MAX_STRING) {
        argString = s;
      } else {
        argString = String.format("%s... (%s more bytes)", s.substring(0, SLOWLOG_ENTRY_MAX_STRING),
            s.length()
                - SLOWLOG_ENTRY_MAX_STRING);
      }
    }

    return Value.newBytes(argString);
  }

  private static String subString(BufferString bs, int count) {
    return ByteBufUtil.subString(bs.buffer(), count);
  }

  public static List<SlowLog> getAll() {
    // Asks the ring buffer for its full capacity.
    return ringBuffer.get(size);
  }


  public static int size() {
    return ringBuffer.size();
  }

  public static List<SlowLog> get(int count) {
    // A negative count means the same as getAll.
    return count < 0 ? ringBuffer.get(size) : ringBuffer.get(count);
  }

  public static void reset() {
    // Empties the one shared buffer for every caller.
    ringBuffer.clean();
  }
}
