/*
 * Carries a key and a relative expiry in seconds, read from the positional argument with order 2
 * as a long. args() returns key and seconds so both appear when the command is logged.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class ExpireCommand extends SingleKeyCommand {

    public ExpireCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.EXPIRE;
    }

    @OrderParameter(order = 2)
    private long seconds;

    public long getSeconds() {
        return seconds;
    }

    @Override
    public List<Object> args() {
        return Arrays.asList(key, seconds);
    }
}
