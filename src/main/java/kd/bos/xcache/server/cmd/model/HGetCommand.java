/*
 * Models HGET on a single hash key and field; retain and release forward to both, and args lists
 * them key first.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class HGetCommand extends SingleKeyCommand {

    public HGetCommand() {
    }

    public HGetCommand(Key key, Key field) {
        super(key);
        this.field = field;
    }

    @Override
    public CommandType type() {
        return CommandType.HGET;
    }

    @OrderParameter(order = 2)
    private Key field;

    public Key getField() {
        return field;
    }

    @Override
    public void retain() {
        super.retain();
        // The null check covers the no-argument constructor, which never assigns field.
        if (this.field != null) {
            this.field.retain();
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.field != null) {
            this.field.release();
        }
    }

    @Override
    public List<Object> args() {
        // Two-element list in protocol order, e.g. key k and field f give [k, f].
        return Arrays.asList(key, field);
    }
}
