/*
 * Models SADD: a set key plus the members to add. Each member is a reference-counted BufferString
 * that retain and release visit after the key. args lists the key and then the members.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

/**
 *  SADD
 * 
 * 添加一个或多个指定的 member 元素到集合的 key中.
 * 指定的一个或者多个元素member 如果已经在集合key中存在则忽略.
 * 如果集合key 不存在，则新建集合key,并添加member元素.
 * 
 */
public class SAddCommand extends SingleKeyCommand {

    public SAddCommand() {
    }

    public SAddCommand(Key key, List<BufferString> members) {
        super(key);
        this.members = members;
    }

    @Override
    public CommandType type() {
        return CommandType.SADD;
    }

    /**
     * Members are kept as given, duplicates included; this command does not remove them.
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
            // Skipped when null, which is the state after the no-argument constructor.
            for (BufferString each : this.members) {
                each.retain();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.members != null) {
            for (BufferString each : this.members) {
                each.release();
            }
        }
    }
    
    @Override
    public List<Object> args() {
        // e.g. key s with members [x, y] gives [s, x, y].
        List<Object> result = new ArrayList<>(1 + members.size());
        result.add(key);
        result.addAll(members);
        return result;
    }

}
