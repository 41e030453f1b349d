/*
 * Models HMGET: one hash key plus a list of fields to read. Reference counting runs over the key
 * and then each field. args emits the key followed by every field in list order.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class HMGetCommand extends SingleKeyCommand {

    public HMGetCommand() {
    }

    public HMGetCommand(Key key, List<Key> fields) {
        super(key);
        this.fields = fields;
    }

    @Override
    public CommandType type() {
        return CommandType.HMGET;
    }

    @OrderParameter(order = 2, displayName = "field")
    private List<Key> fields;
    
    public List<Key> getFields() {
        return fields;
    }

    @Override
    public void retain() {
        super.retain();
        if (this.fields != null) {
            // Each list entry is retained on its own, so a Key instance that appears twice is
            // retained twice.
            for (Key each : this.fields) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.fields != null) {
            for (Key each : this.fields) {
                each.release();
            }
        }
    }
    
    @Override
    public List<Object> args() {
        // Capacity is 1 plus the field count; fields must be set before calling.
        List<Object> result = new ArrayList<>(1 + fields.size());
        result.add(key);
        result.addAll(fields);
        return result;
    }

}
