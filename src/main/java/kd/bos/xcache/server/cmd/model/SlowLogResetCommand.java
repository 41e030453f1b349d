/*
 * Carries no key or arguments; its type routes it to the handler that empties the slow log.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class SlowLogResetCommand extends NoKeyCommand {

    public SlowLogResetCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.SLOWLOG_RESET;
    }
}
