/*
 * A heap-backed Netty pool arena that reports chunk creation and destruction to an
 * XCacheMemoryLimiter, so the limiter's count follows the byte arrays the arena holds. create
 * casts an existing arena and copies its parent allocator and size classes into the new one.
 * newChunk and newUnpooledChunk charge the chunk size before allocating the array. destroyChunk
 * releases the same amount and leaves the array to garbage collection.
 */
package io.netty.buffer;

import io.netty.util.internal.PlatformDependent;
import io.netty.util.internal.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.xcache.server.util.Sizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XCacheHeapPoolArena extends PoolArena<byte[]> {

    /**
     * Shared by all instances, so ids count up from 1 across the JVM.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);

    private final int id;
    private static final Logger log = LoggerFactory.getLogger(XCacheHeapPoolArena.class);
    private static final boolean HAS_UNSAFE = PlatformDependent.hasUnsafe();
    private final XCacheMemoryLimiter limiter;

    /**
     * Passing anything that is not a PoolArena fails here with ClassCastException, before any
     * arena is built.
     */
    public static XCacheHeapPoolArena create(Object poolArena, XCacheMemoryLimiter limiter) {
        return new XCacheHeapPoolArena((PoolArena<?>) poolArena, limiter);
    }

    private XCacheHeapPoolArena(PoolArena<?> poolArena, XCacheMemoryLimiter limiter) {
        super(poolArena.parent, poolArena.sizeClass);
        this.limiter = limiter;
        this.id = counter.incrementAndGet();
    }

    private static byte[] newByteArray(int size) {
        // The returned array may hold leftover bytes rather than zeros.
        return PlatformDependent.allocateUninitializedArray(size);
    }

    @Override
    boolean isDirect() {
        return false;
    }

    @Override
    protected PoolChunk<byte[]> newChunk(int pageSize, int maxPageIdx, int pageShifts, int chunkSize) {
        // The whole chunkSize is charged up front, even though buffers are carved out of the chunk
        // later.
        limiter.incrementMemory(chunkSize);

        PoolChunk<byte[]> target = new PoolChunk<byte[]>(this, null, newByteArray(chunkSize), pageSize, pageShifts,
                chunkSize, maxPageIdx);

        if (log.isDebugEnabled()) {
            log.debug(String.format("Create chunk(%s) with size: %s.", Integer.toHexString(System.identityHashCode(target)),
                    Sizes.format(chunkSize)));
        }

        return target;
    }

    @Override
    protected PoolChunk<byte[]> newUnpooledChunk(int capacity) {
        // Exactly capacity bytes are charged, matching the single array allocated below.
        limiter.incrementMemory(capacity);

        PoolChunk<byte[]> target = new PoolChunk<byte[]>(this, null, newByteArray(capacity), capacity);

        if (log.isDebugEnabled()) {
            log.debug(String.format("Create unpooled chunk(%s) with capacity: %s.",
                    Integer.toHexString(System.identityHashCode(target)), Sizes.format(capacity)));
        }

        return target;
    }

    @Override
    protected void destroyChunk(PoolChunk<byte[]> chunk) {
        // For both pooled and unpooled chunks, chunkSize() equals the amount charged at creation,
        // so charges and releases stay balanced.
        limiter.decrementMemory(chunk.chunkSize());

        if (log.isDebugEnabled()) {
            log.debug(String.format("Destroy unpooled chunk(%s) with size: %s.",
                    Integer.toHexString(System.identityHashCode(chunk)), Sizes.format(chunk.chunkSize())));
        }
    }

    @Override
    protected PooledByteBuf<byte[]> newByteBuf(int maxCapacity) {
        // HAS_UNSAFE is read once when the class loads, so every buffer from this arena uses the
        // same variant.
        return HAS_UNSAFE ? PooledUnsafeHeapByteBuf.newUnsafeInstance(maxCapacity)
                : PooledHeapByteBuf.newInstance(maxCapacity);
    }

    @Override
    protected void memoryCopy(byte[] src, int srcOffset, PooledByteBuf<byte[]> dst, int length) {
        // Zero-length copies return before touching either array.
        if (length == 0) {
            return;
        }

        // dst.offset places the copy at the start of the destination buffer's region within the
        // shared chunk array.
        System.arraycopy(src, srcOffset, dst.memory, dst.offset, length);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The output is this arena's id on its own line, followed by Netty's arena statistics.
        sb.append("PoolArena: " + this.id);
        sb.append(StringUtil.NEWLINE);
        sb.append(super.toString());

        return sb.toString();
    }
}
