/*
 * Models a SETEX command carrying a key, an expiry in seconds and a value, and keeps the key and
 * value reference counts in step with the command's own.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

public class SetExCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private long seconds;

    @OrderParameter(order = 3)
    private BufferString value;

    public SetExCommand() {
        super();
    }

    public SetExCommand(Key key, long seconds, BufferString value) {
        super(key);
        this.seconds = seconds;
        this.value = value;
    }

    @Override
    public CommandType type() {
        return CommandType.SETEX;
    }

    public long getSeconds() {
        return seconds;
    }

    public BufferString getValue() {
        return value;
    }

    /**
     * Only the key and value are counted; seconds is a primitive and holds no buffer.
     */
    @Override
    public void retain() {
        super.retain();
        if (value != null) {
            value.retain();
        }
    }

    @Override
    public void release() {
        super.release();
        if (value != null) {
            value.release();
        }
    }

    /**
     * Places seconds between key and value, so key k, 30 seconds and value v give [k, 30, v].
     */
    @Override
    public List<Object> args() {
        return Arrays.asList(key, seconds, value);
    }
}
