/*
 * Carries only the key of the list whose length is answered, nothing else.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class LLenCommand extends SingleKeyCommand {

    public LLenCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.LLEN;
    }
}
