/*
 * Checks several keys for existence. split builds a new ExistsCommand over a given subset of the
 * keys, keeping the type, so each part can run on its own and the replies be joined.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.List;

import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class ExistsCommand extends MultiKeyCommand {

    public ExistsCommand() {
    }

    public ExistsCommand(List<Key> keys) {
        super(keys);
    }

    @Override
    public CommandType type() {
        return CommandType.EXISTS;
    }

    @Override
    public Command split(List<Key> keys) {
        return new ExistsCommand(keys);
    }
}
