/*
 * Carries no key or arguments; its type routes it to the handler answering the slow-log size.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class SlowLogLenCommand extends NoKeyCommand {

    public SlowLogLenCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.SLOWLOG_LEN;
    }
}
