/*
 * Turns a buffer-backed string into an owned byte array usable as a map key, with content equality
 * and a hash fixed at creation. The bytes are copied out of the buffer, so the source BufferString
 * can be released afterwards.
 */
package kd.bos.xcache.server.store.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kd.bos.xcache.server.common.ReferenceCounted;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.basic.Computable;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * An immutable heap copy of a key's bytes. It holds no pooled memory, so retain and release do
 * nothing.
 */
public final class Key implements Computable, ReferenceCounted {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(Key.class);

    private final byte[] bytes;
    private final int hash;

    private Key(byte[] bytes) {
        this.bytes = bytes;
        // Computed once; this relies on the array never being changed afterwards.
        this.hash = Arrays.hashCode(bytes);
    }

    public static Key of(BufferString value) {
        return new Key(value.getBytes());
    }

    /**
     * The key's own array; callers must not change it.
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public int memSize() {
        return OBJECT_MEMORY + bytes.length;
    }

    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Key && Arrays.equals(bytes, ((Key) o).bytes);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // Bytes that are not valid UTF-8 decode to replacement characters, so two different keys
        // can print alike.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
