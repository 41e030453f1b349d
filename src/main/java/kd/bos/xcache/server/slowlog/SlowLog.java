/*
 * Records one slow command's id, start second, cost, arguments and client address, and turns it
 * into the nested reply list the SLOWLOG command returns. The static generator gives every
 * instance a distinct id across all threads.
 */
package kd.bos.xcache.server.slowlog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.xcache.server.protocol.Value;

/**
 * One slow command. Ids grow from 0 and are not reset by SLOWLOG RESET.
 */
public class SlowLog {

  private static final AtomicLong ID_GENERATOR = new AtomicLong();

  private final long id;
  private final long timestampSeconds;
  private final long costMicros;
  private final List<Value> args;
  private final Value hostAndPort;

  private SlowLog(long costMicros, List<Value> args, Value hostAndPort) {
    this.id = ID_GENERATOR.getAndIncrement();
    // Unix seconds; integer division truncates, so 12_999 ms gives 12.
    this.timestampSeconds = System.currentTimeMillis() / 1000;
    this.costMicros = costMicros;
    // The list is kept as given, not copied, so the caller must not change it afterwards.
    this.args = args;
    this.hostAndPort = hostAndPort;
  }

  /**
   * args and hostAndPort must be BYTES values, since they are put in nested reply lists.
   */
  public static SlowLog create(long costMicros, List<Value> args, Value hostAndPort) {
    return new SlowLog(costMicros, args, hostAndPort);
  }

  /**
   * [id, unix time in seconds, cost in microseconds, [args], "host:port"].
   */
  public Value toValue() {
    return Value.newList(Arrays.asList(Value.newLong(id), Value.newLong(timestampSeconds),
        Value.newLong(costMicros), Value.newList(args), hostAndPort));
  }
}
