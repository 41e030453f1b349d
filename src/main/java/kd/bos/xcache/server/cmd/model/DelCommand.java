/*
 * Deletes several keys in one command. split builds a new DelCommand over any subset of the keys
 * with the same type, so the parts can be run separately and their replies joined.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.List;

import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class DelCommand extends MultiKeyCommand {

    public DelCommand() {
    }

    public DelCommand(List<Key> keys) {
        super(keys);
    }

    @Override
    public CommandType type() {
        return CommandType.DEL;
    }

    @Override
    public Command split(List<Key> keys) {
        return new DelCommand(keys);
    }
}
