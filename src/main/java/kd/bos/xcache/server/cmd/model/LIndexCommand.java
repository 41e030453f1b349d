/*
 * Carries a list key and the position of the element to read, parsed as a long from the positional
 * argument with order 2. args() returns key and index for the debug and slow logs.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class LIndexCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private long index;

    public LIndexCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.LINDEX;
    }

    public long getIndex() {
        return index;
    }

    @Override
    public List<Object> args() {
        return Arrays.asList(key, index);
    }
}
