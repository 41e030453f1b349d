/*
 * Base for commands over several keys. It holds the key list, reports results as summable,
 * reference-counts each key, and exposes the keys as its argument list.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.store.data.Key;

public abstract class MultiKeyCommand extends AbstractCommand implements Command, SplitAble, ResultMerge {

    MultiKeyCommand() {
    }

    MultiKeyCommand(List<Key> keys) {
        this.keys = keys;
    }

    @Override
    public boolean resultSumAble() {
        // Always true for this base, whereas NoKeyCommand returns false.
        return true;
    }

    @OrderParameter(displayName = "key")
    protected List<Key> keys;

    public List<Key> getKeys() {
        return keys;
    }

    @Override
    public void retain() {
        if (this.keys != null) {
            for (Key key : this.keys) {
                key.retain();
            }
        }
    }

    @Override
    public void release() {
        if (this.keys != null) {
            for (Key key : this.keys) {
                key.release();
            }
        }
    }
    
    @Override
    public List<Object> args() {
        // A fresh copy, so callers can append to it without changing keys.
        return new ArrayList<>(keys);
    }
}
