package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Carries only the key of a whole-hash read; it adds no other arguments.
 */
public class HGetAllCommand extends SingleKeyCommand {

    public HGetAllCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.HGETALL;
    }
}
