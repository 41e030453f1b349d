/*
 * Carries only the key of a decrement; it declares no other arguments.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class DecrCommand extends SingleKeyCommand {

    public DecrCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.DECR;
    }
}
