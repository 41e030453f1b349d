/*
 * Models a SET command holding a key, a value and two optional flag groups, one for NX/XX and one
 * for EX/PX expiry. The argument list and the reference counts both walk these same parts: first
 * the key through the parent, then the value, then each flag group that is present.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.CompositeOptionParameter;
import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.cmd.model.param.ExpireArgs;
import kd.bos.xcache.server.cmd.model.param.NxArgs;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

public class SetCommand extends SingleKeyCommand {

    @OrderParameter(order = 2)
    private BufferString value;

    /**
     * Stays Optional.empty() when no NX/XX flag was given, so args() and the retain/release pair
     * can skip it without a null check.
     */
    @CompositeOptionParameter
    private Optional<NxArgs> nxArgs = Optional.empty();

    @CompositeOptionParameter
    private Optional<ExpireArgs> expireArgs = Optional.empty();

    public SetCommand() {
        super();
    }

    public SetCommand(Key key, BufferString value, Optional<NxArgs> nxArgs, Optional<ExpireArgs> expireArgs) {
        super(key);
        this.value = value;
        this.nxArgs = nxArgs;
        this.expireArgs = expireArgs;
    }

    @Override
    public CommandType type() {
        return CommandType.SET;
    }

    public BufferString getValue() {
        return value;
    }

    /**
     * Builds key, value, then NX/XX, then EX/PX; for example key k, value v, nx set and 10 seconds
     * give [k, v, "NX", "EX", 10].
     */
    @Override
    public List<Object> args() {
        List<Object> args = new ArrayList<>();
        args.add(key);

        args.add(value);

        if (nxArgs.isPresent()) {
            args.addAll(nxArgs.get().args());
        }
        if (expireArgs.isPresent()) {
            args.addAll(expireArgs.get().args());
        }
        return args;
    }

    public Optional<NxArgs> getNxArgs() {
        return nxArgs;
    }

    public Optional<ExpireArgs> getExpireArgs() {
        return expireArgs;
    }

    @Override
    public void retain() {
        super.retain();
        // The value stays null after the no-argument constructor, hence the guard.
        if (value != null) {
            value.retain();
        }
        if (expireArgs.isPresent()) {
            expireArgs.get().retain();
        }
        if (nxArgs.isPresent()) {
            nxArgs.get().retain();
        }
    }

    @Override
    public void release() {
        super.release();
        if (value != null) {
            value.release();
        }
        if (expireArgs.isPresent()) {
            expireArgs.get().release();
        }
        if (nxArgs.isPresent()) {
            nxArgs.get().release();
        }
    }
}
