/*
 * Holds the NX or XX condition flag of a command and writes it back as that single token. It holds
 * no buffers, so retain and release do nothing.
 */
package kd.bos.xcache.server.cmd.model.param;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.CompositeParameter;
import kd.bos.xcache.server.cmd.model.anntation.OptionParameter;

@CompositeParameter
public class NxArgs implements CommandUnit {
    public static final String OPTION_NX = "NX";
    public static final String OPTION_XX = "XX";

    @OptionParameter(option = OPTION_NX, optionAsValue = true)
    private Optional<Boolean> nx = Optional.empty();

    @OptionParameter(option = OPTION_XX, optionAsValue = true)
    private Optional<Boolean> xx = Optional.empty();

    public NxArgs() {
    }

    public NxArgs(Optional<Boolean> nx, Optional<Boolean> xx) {
        this.nx = nx;
        this.xx = xx;
    }

    public Optional<Boolean> getNx() {
        return nx;
    }

    public Optional<Boolean> getXx() {
        return xx;
    }

    @Override
    public void retain() {

    }

    @Override
    public void release() {

    }

    /**
     * Only whether nx is present is checked: a present nx gives ["NX"], and any other state,
     * including both flags empty, gives ["XX"].
     */
    @Override
    public List<Object> args() {
        return Collections.singletonList(nx.isPresent() ? OPTION_NX : OPTION_XX);
    }
}
