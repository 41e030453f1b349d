/*
 * Reuses XCHSetExCommand's fields, parsing and args unchanged; the distinct type is what routes it
 * to HMSetExCommandHandler in the registry.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Same wire syntax as XC_HSETEX. type() is overridden so its metadata does not replace XC_HSETEX's.
 */
public class HMSetExCommand extends XCHSetExCommand {

    public HMSetExCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.HMSETEX;
    }
}
