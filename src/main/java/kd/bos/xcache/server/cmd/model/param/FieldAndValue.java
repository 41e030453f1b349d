/*
 * Pairs a field key with a value buffer as one unit of a multi-pair command; it counts both
 * buffers and flattens to the two of them in order.
 */
package kd.bos.xcache.server.cmd.model.param;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.CompositeParameter;
import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

@CompositeParameter
public class FieldAndValue implements CommandUnit {

    @OrderParameter
    private Key field;

    @OrderParameter(order = 2)
    private BufferString value;

    public FieldAndValue() {
    }

    public FieldAndValue(Key field, BufferString value) {
        this.field = field;
        this.value = value;
    }

    public Key getField() {
        return field;
    }

    public BufferString getValue() {
        return value;
    }

    /**
     * Either part may be null after the no-argument constructor, so each is guarded; release
     * mirrors this exactly.
     */
    @Override
    public void retain() {
        if (field != null) {
            field.retain();
        }
        if (value != null) {
            value.retain();
        }
    }

    @Override
    public void release() {
        if (field != null) {
            field.release();
        }
        if (value != null) {
            value.release();
        }
    }

    /**
     * Field then value, matching their order numbers; a pair (a, 1) gives [a, 1].
     */
    @Override
    public List<Object> args() {
        return Arrays.asList(field, value);
    }
}
