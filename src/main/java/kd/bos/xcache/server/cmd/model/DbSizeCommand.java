/*
 * Asks every partition for its entry count: it is broadcast because it has no key, and the
 * per-partition replies are summed into one total.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class DbSizeCommand extends NoKeyCommand {

    public DbSizeCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.DBSIZE;
    }

    @Override
    public boolean isBroadcast() {
        return true;
    }

    @Override
    public boolean resultSumAble() {
        return true;
    }
}
