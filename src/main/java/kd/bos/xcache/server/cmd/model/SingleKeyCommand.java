/*
 * Base for commands that act on one key; it stores the key and passes retain and release to it.
 * Subclasses call super first and then handle their own buffers.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.store.data.Key;

public abstract class SingleKeyCommand extends AbstractCommand implements Command {

    @OrderParameter
    protected Key key;

    SingleKeyCommand() {
    }

    SingleKeyCommand(Key key) {
        this.key = key;
    }

    public Key getKey() {
        return key;
    }

    @Override
    public void retain() {
        if (key != null) {
            key.retain();
        }
    }

    @Override
    public void release() {
        if (key != null) {
            key.release();
        }
    }

    /**
     * The default argument list is just the key; subclasses with more parameters replace it.
     */
    @Override
    public List<Object> args() {
        return Collections.singletonList(key);
    }
}
