/*
 * Holds the expiry part of a command, either EX with seconds or PX with milliseconds, and writes
 * it back as an option token followed by its number. It holds no buffers, so retain and release do
 * nothing.
 */
package kd.bos.xcache.server.cmd.model.param;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.CompositeParameter;
import kd.bos.xcache.server.cmd.model.anntation.OptionParameter;

@CompositeParameter
public class ExpireArgs implements CommandUnit {

    public static final String OPTION_EX = "EX";

    public static final String OPTION_PX = "PX";

    @OptionParameter(option = OPTION_EX)
    private Optional<Long> seconds = Optional.empty();

    @OptionParameter(option = OPTION_PX)
    private Optional<Long> milliseconds = Optional.empty();

    public ExpireArgs() {
    }

    public ExpireArgs(Optional<Long> seconds, Optional<Long> milliseconds) {
        this.seconds = seconds;
        this.milliseconds = milliseconds;
    }

    public Optional<Long> getSeconds() {
        return seconds;
    }

    public Optional<Long> getMilliseconds() {
        return milliseconds;
    }

    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }

    /**
     * Seconds wins when present, otherwise milliseconds is read, so one of the two must be set; 10
     * seconds gives ["EX", 10] and 500 milliseconds gives ["PX", 500].
     */
    @Override
    public List<Object> args() {
        return seconds.isPresent() ? Arrays.asList(OPTION_EX, seconds.get()) : Arrays.asList(OPTION_PX, milliseconds.get());
    }
}
