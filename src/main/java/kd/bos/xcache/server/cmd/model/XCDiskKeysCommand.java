/*
 * Models a keyless command that carries one pattern string and reports itself as broadcast.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class XCDiskKeysCommand extends NoKeyCommand {

    @OrderParameter(order = 2)
    private String pattern;

    public XCDiskKeysCommand() {
        super();
    }

    public XCDiskKeysCommand(String pattern) {
        super();
        this.pattern = pattern;
    }

    @Override
    public CommandType type() {
        return CommandType.XC_DISK_KEYS;
    }

    /**
     * Always true for this type, whatever the pattern.
     */
    @Override
    public boolean isBroadcast() {
        return true;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * The pattern is the only argument; it may be null after the no-argument constructor, and
     * singletonList accepts null.
     */
    @Override
    public List<Object> args() {
        return Collections.singletonList(pattern);
    }
}
