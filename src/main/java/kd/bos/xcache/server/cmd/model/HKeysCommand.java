package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Carries only the key of the hash whose field names are listed, nothing else.
 */
public class HKeysCommand extends SingleKeyCommand {

    public HKeysCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.HKEYS;
    }
}
