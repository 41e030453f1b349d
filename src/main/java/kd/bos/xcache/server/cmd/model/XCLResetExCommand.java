/*
 * Models a command that carries one key, a lifetime in seconds and a list of element buffers, and
 * keeps the reference count of each buffer in step with its own.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

public class XCLResetExCommand extends SingleKeyCommand {
    @OrderParameter(order = 2)
    private long seconds;

    /**
     * Holds the elements in argument order; displayName gives the field the singular name element.
     */
    @OrderParameter(order = 3, displayName = "element")
    private List<BufferString> elements;

    public List<BufferString> getElements() {
        return elements;
    }

    public long getSeconds() {
        return seconds;
    }

    public XCLResetExCommand() {
        super();
    }

    public XCLResetExCommand(Key key, long seconds, List<BufferString> elements) {
        super(key);
        this.seconds = seconds;
        this.elements = elements;
    }

    @Override
    public CommandType type() {
        return CommandType.XC_LRESETEX;
    }

    /**
     * Each element is retained on its own after the key; a null list, left by the no-argument
     * constructor, is skipped.
     */
    @Override
    public void retain() {
        super.retain();
        if (elements != null) {
            for (BufferString each : elements) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (elements != null) {
            for (BufferString each : elements) {
                each.release();
            }
        }
    }

    /**
     * Produces key, seconds, then the elements in order, so key q, 5 seconds and elements x, y
     * give [q, 5, x, y].
     */
    @Override
    public List<Object> args() {
        List<Object> result = new ArrayList<>(1 + elements.size());
        result.add(key);
        result.add(seconds);
        result.addAll(elements);
        return result;
    }
}
