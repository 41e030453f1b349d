/*
 * Models HSET: a hash key with a list of FieldAndValue pairs. retain and release go to the key and
 * then to each pair. args flattens the pairs after the key, using each pair's own args.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.cmd.model.param.FieldAndValue;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class HSetCommand extends SingleKeyCommand {

    public HSetCommand() {
    }

    public HSetCommand(Key key, List<FieldAndValue> fieldAndValueList) {
        super(key);
        this.fieldAndValueList = fieldAndValueList;
    }

    @Override
    public CommandType type() {
        return CommandType.HSET;
    }

    @OrderParameter(order = 2)
    private List<FieldAndValue> fieldAndValueList;

    public List<FieldAndValue> getFieldAndValueList() {
        return this.fieldAndValueList;
    }

    @Override
    public void retain() {
        super.retain();
        // The list is null after the no-argument constructor, and the loop is then skipped.
        if (this.fieldAndValueList != null) {
            for (FieldAndValue each : this.fieldAndValueList) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.fieldAndValueList != null) {
            for (FieldAndValue each : this.fieldAndValueList) {
                each.release();
            }
        }
    }
    
    @Override
    public List<Object> args() {
        // Capacity assumes two entries per pair, e.g. two pairs reserve room for 5; the list still
        // grows if a pair's args returns more.
        List<Object> result = new ArrayList<>(1 + fieldAndValueList.size() * 2);
        result.add(key);
        for (FieldAndValue fieldAndValue : fieldAndValueList) {
            result.addAll(fieldAndValue.args());
        }
        return result;
    }
}
