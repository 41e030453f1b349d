/*
 * Models a SLOWLOG GET request with an optional entry count and no key.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class SlowLogGetCommand extends NoKeyCommand {

    /**
     * Empty by default, so the no-argument constructor describes a request without a count.
     */
    @OrderParameter(order = 2)
    private Optional<Long> count = Optional.empty();

    public SlowLogGetCommand() {
        super();
    }

    public SlowLogGetCommand(Optional<Long> count) {
        super();
        this.count = count;
    }

    @Override
    public CommandType type() {
        return CommandType.SLOWLOG_GET;
    }

    public Optional<Long> getCount() {
        return count;
    }

    /**
     * Yields [count] when a count is set, for example [10], and an empty list otherwise.
     */
    @Override
    public List<Object> args() {
        return count.isPresent() ? Collections.singletonList(count.get()) : Collections.emptyList();
    }
}
