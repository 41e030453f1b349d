/*
 * Pairs a ConcurrentHashMap with a slot array so a keyspace can be read without locks and still be
 * walked in bounded steps with a resumable integer cursor.
 */
package kd.bos.xcache.server.store.index;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.common.collect.Collections2;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A concurrent map that can also be scanned with a cursor. Every entry owns a slot in an array
 * that is never compacted; a removal leaves a hole for a later put to reuse. An entry keeps its
 * slot while present, so a scan sees every entry present during the whole scan. The cursor is the
 * next slot to visit.
 * <p>
 * get, values and keySet read the ConcurrentHashMap without locking; put, remove and scan hold
 * this object's monitor.
 */
public class ScanAbleMap<K, V> {
    /**
     * Maps each key to an immutable Entry recording its value and slot, so a replace swaps the
     * whole Entry.
     */
    private final ConcurrentHashMap<K, Entry<K, V>> delegate = new ConcurrentHashMap<>();
    private final List<Entry<K, V>> slots = new ArrayList<>();
    /**
     * Used as a stack, so the most recently freed slot is reused first.
     */
    private final Deque<Integer> freeSlots = new ArrayDeque<>();

    public V get(K key) {
        Entry<K, V> entry = this.delegate.get(key);
        return entry == null ? null : entry.value;
    }

    /**
     * A key already present keeps its slot.
     */
    public synchronized void put(K key, V value) {
        Entry<K, V> previous = this.delegate.get(key);
        int slot;
        if (previous != null) {
            slot = previous.slot;
        } else if (this.freeSlots.isEmpty()) {
            // Grows the array by one null slot that is filled just below.
            slot = this.slots.size();
            this.slots.add(null);
        } else {
            slot = this.freeSlots.pop();
        }
        Entry<K, V> entry = new Entry<>(key, value, slot);
        this.slots.set(slot, entry);
        // A lock-free get sees either the previous Entry or this one, never a mix, since Entry
        // fields are final.
        this.delegate.put(key, entry);
    }

    public synchronized void remove(K key) {
        Entry<K, V> entry = this.delegate.remove(key);
        if (entry != null) {
            this.slots.set(entry.slot, null);
            // The freed slot may later hold another key, which a scan already past it will miss;
            // that key was not present throughout, so the guarantee holds.
            this.freeSlots.push(entry.slot);
        }
    }

    /**
     * A live view.
     */
    public Collection<V> values() {
        return Collections2.transform(this.delegate.values(), entry -> entry.value);
    }

    public Set<K> keySet() {
        // Removing through this view bypasses the slot array, so changes must go through put and
        // remove.
        return this.delegate.keySet();
    }

    /**
     * Visits at most count slots from cursor and returns the entries accepted by filter, with
     * their values mapped. Cursor 0 starts a scan; a returned cursor of 0 means it is finished.
     */
    public synchronized <R> Pair<Integer, List<Pair<K, R>>> scan(int cursor, int count,
            Predicate<V> filter, Function<V, R> mapper) {
        List<Pair<K, R>> result = new ArrayList<>();
        int index = cursor;
        // Stops after count slots or at the array's end: with 10 slots, scan(0, 4) visits 0 to 3
        // and returns cursor 4, and scan(8, 4) visits 8 and 9 and returns 0.
        for (int visited = 0; visited < count && index < this.slots.size(); visited++, index++) {
            Entry<K, V> entry = this.slots.get(index);
            if (entry != null && filter.test(entry.value)) {
                result.add(Pair.of(entry.key, mapper.apply(entry.value)));
            }
        }
        // A cursor already at or past the end returns 0 with no results.
        return Pair.of(index < this.slots.size() ? index : 0, result);
    }

    private static final class Entry<K, V> {
        private final K key;
        private final V value;
        private final int slot;

        private Entry(K key, V value, int slot) {
            this.key = key;
            this.value = value;
            this.slot = slot;
        }
    }
}
