/*
 * Inherits every ScanCommand field and its parsing; the separate type routes it to
 * ScanDataCommandHandler instead of the scan handler.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * SCAN with the same arguments, answering more than the key for each entry.
 */
public class ScanDataCommand extends ScanCommand {

    public ScanDataCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.SCANDATA;
    }
}
