/*
 * Command object for clearing all data; it carries no arguments and relies on being broadcast to
 * reach every partition at once.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Broadcast, not summed: the partitions' OK results merge into one OK.
 */
public class FlushAllCommand extends NoKeyCommand {

    public FlushAllCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.FLUSHALL;
    }

    @Override
    public boolean isBroadcast() {
        return true;
    }
}
