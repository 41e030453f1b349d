/*
 * Carries only the key whose stored value length is answered; no other arguments.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class StrlenCommand extends SingleKeyCommand {

    public StrlenCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.STRLEN;
    }
}
