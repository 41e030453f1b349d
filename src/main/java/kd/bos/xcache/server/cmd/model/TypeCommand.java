/*
 * Carries only the key whose stored type name is answered; no other arguments.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class TypeCommand extends SingleKeyCommand {

    public TypeCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.TYPE;
    }
}
