/*
 * Carries a key pattern as its only argument and is broadcast, so every partition is searched for
 * matching keys. args() holds just the pattern, so the logs show what was searched without any
 * key, because the command has none.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class KeysCommand extends NoKeyCommand {

    public KeysCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.KEYS;
    }

    @OrderParameter(order = 2)
    private String pattern;

    public String getPattern() {
        return pattern;
    }

    @Override
    public boolean isBroadcast() {
        return true;
    }

    @Override
    public List<Object> args() {
        return Collections.singletonList(pattern);
    }
}
