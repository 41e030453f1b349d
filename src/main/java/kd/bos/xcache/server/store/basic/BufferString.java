/*
 * Wraps a Netty ByteBuf so its readable bytes can serve as a hash-map key or set member and report
 * a memory weight. retain and release pass straight to the buffer's reference count, so whoever
 * holds an instance owns one buffer reference.
 */
package kd.bos.xcache.server.store.basic;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import kd.bos.xcache.server.common.ReferenceCounted;
import kd.bos.xcache.server.util.MemoryCalculator;

/**
 * A byte string over a reference-counted ByteBuf. Equality and hash code follow the readable
 * bytes.
 */
public final class BufferString implements Computable, ReferenceCounted {
    private static final int OBJECT_MEMORY = MemoryCalculator.calculate(BufferString.class);

    private final ByteBuf buffer;
    /**
     * Captured once, so memSize() stays the same after release().
     */
    private final int capacity;

    private BufferString(ByteBuf buffer) {
        this.buffer = buffer;
        this.capacity = buffer.capacity();
    }

    /**
     * Takes over the caller's reference to the buffer.
     */
    public static BufferString of(ByteBuf buffer) {
        return new BufferString(buffer);
    }

    /**
     * A heap buffer that the garbage collector frees; it never uses the pooled allocator.
     */
    public static BufferString wrap(byte[] bytes) {
        return new BufferString(Unpooled.wrappedBuffer(bytes));
    }

    public ByteBuf buffer() {
        return buffer;
    }

    public int length() {
        return buffer.readableBytes();
    }

    public byte[] getBytes() {
        return ByteBufUtil.getBytes(buffer);
    }

    @Override
    public int memSize() {
        // Counts the whole capacity, writable space included, so a 64-byte buffer holding 5 bytes
        // weighs OBJECT_MEMORY + 64.
        return OBJECT_MEMORY + capacity;
    }

    @Override
    public void retain() {
        buffer.retain();
    }

    @Override
    public void release() {
        buffer.release();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the readable bytes, so two strings over different buffers with the same
        // content are equal.
        return this == o || o instanceof BufferString && ByteBufUtil.equals(buffer, ((BufferString) o).buffer);
    }

    @Override
    public int hashCode() {
        // Computed from the readable bytes on every call, so the reader index must not move while
        // the string is a map key.
        return ByteBufUtil.hashCode(buffer);
    }

    @Override
    public String toString() {
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
