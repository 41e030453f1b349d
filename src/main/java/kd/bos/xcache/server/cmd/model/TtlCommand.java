/*
 * Carries only the key whose remaining time to live is answered; no other arguments.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class TtlCommand extends SingleKeyCommand {

    public TtlCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.TTL;
    }
}
