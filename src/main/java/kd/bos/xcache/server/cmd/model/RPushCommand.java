/*
 * Models RPUSH: a list key and the elements to append. retain and release go to the key first and
 * then to each element. args returns the key followed by the elements in their given order.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

/**
 *  RPUSH
 *  
 * 将一个值插入到已存在的列表尾部(最右边) 如果列表不存在，一个空列表会被创建并执行 RPUSH 操作。 当列表存在但不是列表类型时，返回一个错误。
 * 
 */
public class RPushCommand extends SingleKeyCommand {

    public RPushCommand() {
    }

    public RPushCommand(Key key, List<BufferString> elements) {
        super(key);
        this.elements = elements;
    }

    @Override
    public CommandType type() {
        return CommandType.RPUSH;
    }

    @OrderParameter(order = 2, displayName = "element")
    private List<BufferString> elements;

    public List<BufferString> getElements() {
        return this.elements;
    }

    @Override
    public void retain() {
        super.retain();
        // The list is null after the no-argument constructor; then only the key is counted.
        if (this.elements != null) {
            for (BufferString each : this.elements) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.elements != null) {
            for (BufferString each : this.elements) {
                each.release();
            }
        }

    }

    @Override
    public List<Object> args() {
        // e.g. key k with elements [a, b, c] gives [k, a, b, c]. Capacity is 1 plus the element
        // count, and elements must be set.
        List<Object> result = new ArrayList<>(1 + elements.size());
        result.add(key);
        result.addAll(elements);
        return result;
    }

}
