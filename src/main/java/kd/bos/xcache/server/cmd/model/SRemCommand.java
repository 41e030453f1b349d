/*
 * Models SREM: a set key and the members to remove. Reference counting covers the key and each
 * member, and args rebuilds the key-then-members list.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

public class SRemCommand extends SingleKeyCommand {

    public SRemCommand() {
    }

    public SRemCommand(Key key, List<BufferString> members) {
        super(key);
        this.members = members;
    }

    @Override
    public CommandType type() {
        return CommandType.SREM;
    }

    /**
     * This is a list, so duplicates stay, and each entry is retained and released once.
     */
    @OrderParameter(order = 2, displayName = "member")
    private List<BufferString> members;

    public List<BufferString> getMembers() {
        return this.members;
    }

    @Override
    public void retain() {
        super.retain();
        if (this.members != null) {
            for (BufferString each : this.members) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        // Mirrors retain, so every count taken is given back.
        super.release();
        if (this.members != null) {
            for (BufferString each : this.members) {
                each.release();
            }
        }
    }
    
    @Override
    public List<Object> args() {
        // e.g. key s with members [x] gives [s, x]; members must be non-null here.
        List<Object> result = new ArrayList<>(1 + members.size());
        result.add(key);
        result.addAll(members);
        return result;
    }

}
