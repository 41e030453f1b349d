/*
 * Command object for an inner sweep that carries no arguments and no key; its two overrides are
 * what send it to all partitions and join their replies by addition.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Inner command: every partition sweeps its expired entries and the counts are summed.
 */
public class ClearExpireCommand extends NoKeyCommand {

    public ClearExpireCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.CLEAR_EXPIRE;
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
