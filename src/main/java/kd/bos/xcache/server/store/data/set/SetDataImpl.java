/*
 * Holds set members in a HashMap and keeps a running memory total that add and remove adjust by
 * each member's weight. The set owns one reference per stored member and releases it when the
 * member leaves or the set itself is released.
 */
package kd.bos.xcache.server.store.data.set;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * SetData
 *
 * { member }
 */
public class SetDataImpl implements SetData {

    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(SetDataImpl.class);

    /**
     * Each member maps to itself, so remove finds the stored instance to release, not the argument.
     */
    private Map<BufferString, BufferString> delegate = new HashMap<>();

    SetDataImpl() {
    }

    @Override
    public long size() {
        return delegate.size();
    }

    @Override
    public long add(List<BufferString> members) {
        long result = 0;
        for (BufferString each : members) {
            // putIfAbsent returns null only for a new member; with [a, a, b] on an empty set, the
            // second a is released and 2 is returned.
            if (delegate.putIfAbsent(each, each) == null) {
                this.increaseMemory(each.memSize());
                result++;
            } else {
                each.release();
            }
        }
        return result;
    }

    @Override
    public long remove(List<BufferString> members) {
        long result = 0;
        for (BufferString each : members) {
            result += (doRemove(each) ? 1 : 0);
        }
        return result;
    }

    private boolean doRemove(BufferString member) {
        BufferString previous = delegate.remove(member);
        if (null != previous) {
            this.decreaseMemory(previous.memSize());
            previous.release();
        }
        return null != previous;
    }

    @Override
    public List<BufferString> members() {
        // A snapshot of the stored instances; they are not retained, so they remain owned by the
        // set.
        return new ArrayList<>(delegate.keySet());
    }

    /**
     * The updater binds by name to the volatile int field "memory".
     */
    private static AtomicIntegerFieldUpdater<SetDataImpl> memoryUpdater =
            AtomicIntegerFieldUpdater.newUpdater(SetDataImpl.class, "memory");
    /**
     * Starts at the object's own weight, so an empty set still weighs OBJECT_MEMORY.
     */
    protected volatile int memory = OBJECT_MEMORY;

    private void increaseMemory(int value) {
        memoryUpdater.addAndGet(this, value);
    }

    private void decreaseMemory(int value) {
        memoryUpdater.addAndGet(this, -value);
    }

    @Override
    public int memSize() {
        return this.memory;
    }

    @Override
    public void release() {
        // Copied because doRemove changes the map.
        for (BufferString member : members()) {
            // Afterwards the map is empty and memory is back to OBJECT_MEMORY, because each member
            // subtracts the same weight it added.
            doRemove(member);
        }
    }
}
