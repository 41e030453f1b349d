/*
 * Carries a list key and the start and stop positions of a range, parsed as longs and placed by
 * their order values, start at 2 before stop at 3. args() lists key, start and stop in that order
 * for logging.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class LRangeCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private long start;

    @OrderParameter(order = 3)
    private long stop;

    public LRangeCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.LRANGE;
    }

    public long getStart() {
        return start;
    }

    public long getStop() {
        return stop;
    }

    @Override
    public List<Object> args() {
        return Arrays.asList(key, start, stop);
    }
}
