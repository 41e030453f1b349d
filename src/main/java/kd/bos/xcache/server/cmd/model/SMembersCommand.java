/*
 * Carries only the key of the set whose members are all returned to the caller.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class SMembersCommand extends SingleKeyCommand {

    public SMembersCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.SMEMBERS;
    }
}
