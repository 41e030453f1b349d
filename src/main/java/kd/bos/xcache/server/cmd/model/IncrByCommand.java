/*
 * Carries a key and the amount to add to its numeric value, read from the positional argument with
 * order 2 as a long. args() returns key and amount so both show when the command is logged.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class IncrByCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private long increment;

    public IncrByCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.INCRBY;
    }

    public long getIncrement() {
        return increment;
    }

    @Override
    public List<Object> args() {
        return Arrays.asList(key, increment);
    }
}
