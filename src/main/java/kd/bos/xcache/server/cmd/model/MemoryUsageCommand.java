/*
 * Models MEMORY USAGE on one key with an optional SAMPLES count; args adds the option name and its
 * value only when the count is present.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OptionParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class MemoryUsageCommand extends SingleKeyCommand {

    public MemoryUsageCommand() {
    }

    public MemoryUsageCommand(Key key, Optional<Long> count) {
        super(key);
        this.count = count;
    }

    private static final String OPTION_SAMPLES = "SAMPLES";

    /**
     * Empty by default, meaning no SAMPLES clause.
     */
    @OptionParameter(option = OPTION_SAMPLES)
    private Optional<Long> count = Optional.empty();
    
    public Optional<Long> getCount() {
        return count;
    }

    @Override
    public CommandType type() {
        return CommandType.MEMORY_USAGE;
    }

    @Override
    public List<Object> args() {
        // e.g. key k with count 5 gives [k, SAMPLES, 5]; otherwise the superclass argument list is
        // used.
        return count.isPresent() ? Arrays.asList(key, OPTION_SAMPLES, count.get()) : super.args();
    }
}
