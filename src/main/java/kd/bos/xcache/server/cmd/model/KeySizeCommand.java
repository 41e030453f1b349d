/*
 * Reuses KeysCommand's pattern argument and broadcast unchanged; only the type and the summing of
 * partition replies differ, giving one count across partitions.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * KEYS with the counts of the partitions summed instead of the keys listed.
 */
public class KeySizeCommand extends KeysCommand {

    public KeySizeCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.KEYSIZE;
    }

    @Override
    public boolean resultSumAble() {
        return true;
    }
}
