/*
 * Reuses HSetCommand's fields, parsing and args unchanged; the distinct type is what routes it to
 * HMSetCommandHandler in the registry.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Same wire syntax as HSET. type() is overridden so its metadata does not replace HSET's.
 */
public class HMSetCommand extends HSetCommand {

    public HMSetCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.HMSET;
    }
}
