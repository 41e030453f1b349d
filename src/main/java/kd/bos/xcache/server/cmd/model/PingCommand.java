/*
 * Models PING with an optional message, which args echoes as its only argument.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

/**
 * PING
 * 
 */
public class PingCommand extends NoKeyCommand {

    public PingCommand() {
    }

    public PingCommand(Optional<String> message) {
        this.message = message;
    }

    @Override
    public CommandType type() {
        return CommandType.PING;
    }

    /**
     * Defaults to empty, so a PING built without a message has an empty argument list.
     */
    @OrderParameter(order = 1)
    private Optional<String> message = Optional.empty();

    public Optional<String> getMessage() {
        return message;
    }
    
    @Override
    public List<Object> args() {
        // e.g. message hello gives [hello].
        return message.isPresent() ? Collections.singletonList(message.get()) : Collections.emptyList();
    }
}
