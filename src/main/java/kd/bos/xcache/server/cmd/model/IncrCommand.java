/*
 * Carries only the key of an increment; it declares no other arguments.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class IncrCommand extends SingleKeyCommand {

    public IncrCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.INCR;
    }
}
