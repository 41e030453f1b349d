/*
 * Carries a key and the absolute moment at which it expires, read from the positional argument
 * with order 2 as a long. args() lists key and timestamp so the deadline appears in the debug and
 * slow logs.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class ExpireAtCommand extends SingleKeyCommand {

    public ExpireAtCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.EXPIREAT;
    }

    /**
     * UNIX time in seconds.
     */
    @OrderParameter(order = 2)
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public List<Object> args() {
        return Arrays.asList(key, timestamp);
    }
}
