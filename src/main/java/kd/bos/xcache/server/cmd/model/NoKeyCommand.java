/*
 * Base for keyless commands: it does not broadcast, its results are not summable, it has nothing
 * to reference-count, and it has no arguments unless a subclass overrides args.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;

public abstract class NoKeyCommand extends AbstractCommand implements Command, ResultMerge {

    public boolean isBroadcast() {
        return false;
    }

    @Override
    public boolean resultSumAble() {
        return false;
    }

    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<Object> args() {
        return Collections.emptyList();
    }
}
