package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Carries only the key whose stored value is read; it adds no other arguments.
 */
public class GetCommand extends SingleKeyCommand {

    public GetCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.GET;
    }
}
