package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Carries only the key of the hash whose field count is answered, nothing else.
 */
public class HLenCommand extends SingleKeyCommand {

    public HLenCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.HLEN;
    }
}
