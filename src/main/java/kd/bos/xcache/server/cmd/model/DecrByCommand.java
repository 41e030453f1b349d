/*
 * Carries a key and the amount to subtract from its numeric value, read from the positional
 * argument with order 2 as a long. args() returns key and amount so both show when the command is
 * logged.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class DecrByCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private long decrement;

    public DecrByCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.DECRBY;
    }

    public long getDecrement() {
        return decrement;
    }

    @Override
    public List<Object> args() {
        return Arrays.asList(key, decrement);
    }
}
