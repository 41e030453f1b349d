/*
 * Models a hash set with expiry: one key, a lifetime in seconds and a list of field/value pairs.
 * Each pair is a FieldAndValue unit that counts its own buffers and supplies its own arguments, so
 * this class only loops over the list in retain, release and args.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.cmd.model.param.FieldAndValue;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.data.Key;

public class XCHSetExCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private long seconds;

    @OrderParameter(order = 3)
    private List<FieldAndValue> fieldAndValueList;

    public XCHSetExCommand() {
        super();
    }

    public XCHSetExCommand(Key key, long seconds, List<FieldAndValue> fieldAndValueList) {
        super(key);
        this.seconds = seconds;
        this.fieldAndValueList = fieldAndValueList;
    }

    @Override
    public CommandType type() {
        return CommandType.XC_HSETEX;
    }

    public List<FieldAndValue> getFieldAndValueList() {
        return fieldAndValueList;
    }

    public long getSeconds() {
        return seconds;
    }

    /**
     * The parent counts the key first; each pair then retains its own field and value.
     */
    @Override
    public void retain() {
        super.retain();
        if (fieldAndValueList != null) {
            for (FieldAndValue each : fieldAndValueList) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (fieldAndValueList != null) {
            for (FieldAndValue each : fieldAndValueList) {
                each.release();
            }
        }
    }

    /**
     * Flattens to key, seconds, then each pair's field and value, so key h, 60 seconds and pairs
     * (a,1),(b,2) give [h, 60, a, 1, b, 2].
     */
    @Override
    public List<Object> args() {
        List<Object> result = new ArrayList<>(1 + fieldAndValueList.size() * 2);
        result.add(key);
        result.add(seconds);
        for (FieldAndValue fieldAndValue : fieldAndValueList) {
            result.addAll(fieldAndValue.args());
        }
        return result;
    }
}
