/*
 * Carries only the key of the set whose member count is answered.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class SCardCommand extends SingleKeyCommand {

    public SCardCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.SCARD;
    }
}
