/*
 * Models INFO, which takes no key and has an optional section name; args passes the section
 * through only when it is present.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class InfoCommand extends NoKeyCommand {

    public InfoCommand() {
    }

    public InfoCommand(Optional<String> section) {
        this.section = section;
    }

    @Override
    public CommandType type() {
        return CommandType.INFO;
    }

    /**
     * Defaults to empty, so after the no-argument constructor args returns no arguments instead of
     * failing.
     */
    @OrderParameter(order = 2)
    private Optional<String> section = Optional.empty();

    public Optional<String> getSection() {
        return section;
    }
    
    @Override
    public List<Object> args() {
        return section.isPresent() ? Collections.singletonList(section.get()) : Collections.emptyList();
    }

}
