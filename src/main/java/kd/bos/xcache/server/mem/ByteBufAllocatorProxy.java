/*
 * Pooled heap allocator that caps total memory and, when an allocation fails, asks the cache to
 * free entries before retrying. The constructor uses reflection to swap the superclass's heap
 * arenas for arenas bound to a shared limiter, registers the limiter's gauges, then loads an
 * optional listener. Every buffer, ioBuffer, directBuffer and heapBuffer overload is routed
 * through proxy to a pooled heap buffer. On an OutOfMemoryError, proxy issues ResetMemoryCommand
 * with a shrinking percentage and recurses. This stops when allocation succeeds, the percentage
 * drops below the floor, or the command fails.
 */
package kd.bos.xcache.server.mem;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PoolArenaMetric;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.XCacheHeapPoolArena;
import io.netty.buffer.XCacheMemoryLimiter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.xcache.server.cmd.model.ResetMemoryCommand;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.CommandInvokeException;
import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.invoker.CommandInvokers;
import kd.bos.xcache.server.metric.MetricsCenter;
import kd.bos.xcache.server.util.Sizes;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteBufAllocatorProxy extends PooledByteBufAllocator implements AllocatorMemoryStats {

    private static final Logger log = LoggerFactory.getLogger(ByteBufAllocatorProxy.class);

    final static int DEFAULT_INITIAL_CAPACITY = 256;

    final static int DEFAULT_MAX_CAPACITY = Integer.MAX_VALUE;

    /**
     * Percentage step per retry: attempt n (counting from 0) resets with 100 - 10 * (n + 1),
     * giving 90, then 80, and so on.
     */
    private final static int EACH_STEP_PERCENT = 10;

    /**
     * Floor for the reset percentage; 20 is the last value sent, and a failure after that reset is
     * rethrown.
     */
    private final static int LOWEST_PERCENT = 20;

    /**
     * Retry counter for a caller's first attempt; only that attempt counts toward the failure
     * metric.
     */
    private final static int FIRST_TIME = 0;

    private final static int RESET_MEMORY_NONE = 0;

    private final CommandInvokers commandInvokers;

    private final XCacheMemoryLimiter limiter;

    private final AllocatorMemoryMetrics metrics;

    private final ByteBufAllocatorListener listener;

    public ByteBufAllocatorProxy(long capacity, CommandInvokers commandInvokers) {
        // preferDirect is false and the direct arena count is 0, so only heap arenas exist for
        // resetHeapArenas to replace.
        super(false, defaultNumHeapArena(), 0, PooledByteBufAllocator.defaultPageSize(),
                PooledByteBufAllocator.defaultMaxOrder());
        this.commandInvokers = commandInvokers;
        this.limiter = new DefaultXCacheMemoryLimiter(capacity);
        this.metrics = new AllocatorMemoryMetrics(limiter);
        // MetricsCenter.get() throws IllegalStateException unless MetricsCenter.init ran before
        // this allocator is built.
        MetricsCenter.get().register(metrics);
        try {
            // Runs inside the constructor, before the allocator is handed out, so callers only
            // reach the replaced arenas; any reflective failure aborts construction as
            // UnExceptedException.
            resetHeapArenas(limiter);
        } catch (Exception e) {
            throw new UnExceptedException(e, "Error occurred when reset heap arenas.");
        }
        // Assigned last; doAllocateBuffer treats a null listener as none configured.
        this.listener = getListener();
    }

    /**
     * Reads a listener class name from ServerPlatform; a blank or missing name yields null.
     * Otherwise the class is loaded and built with its no-arg constructor, and any load,
     * construction or cast failure becomes an UnExceptedException.
     */
    private static ByteBufAllocatorListener getListener() {
        ByteBufAllocatorListener target = null;
        String listenerClass = ServerPlatform.getAllocatorListener();
        if (StringUtils.isNoneBlank(listenerClass)) {
            try {
                target = (ByteBufAllocatorListener) Class.forName(listenerClass).newInstance();
            } catch (Exception e) {
                throw new UnExceptedException(e, String.format("Error occurred when init allocator listener with class[%s].", listenerClass));
            }
        }
        return target;
    }

    /**
     * Depends on PooledByteBufAllocator's private heapArenas and heapArenaMetrics fields, and
     * getSuperclass finds them only while the runtime class directly extends
     * PooledByteBufAllocator. Each arena is wrapped in place in the array. The metrics list is
     * then rebuilt so arena statistics describe the wrapping arenas.
     */
    private void resetHeapArenas(XCacheMemoryLimiter limiter) throws ReflectiveOperationException {
        Field heapAreasField = this.getClass().getSuperclass().getDeclaredField("heapArenas");
        heapAreasField.setAccessible(true);
        Object[] heapArenas = (Object[]) heapAreasField.get(this);
        List<PoolArenaMetric> poolArenaMetrics = new ArrayList<>(heapArenas.length);
        for (int i = 0; i < heapArenas.length; i++) {
            XCacheHeapPoolArena arena = XCacheHeapPoolArena.create(heapArenas[i], limiter);
            heapArenas[i] = arena;
            poolArenaMetrics.add(arena);
        }
        Field heapArenaMetricsField = this.getClass().getSuperclass().getDeclaredField("heapArenaMetrics");
        heapArenaMetricsField.setAccessible(true);
        heapArenaMetricsField.set(this, Collections.unmodifiableList(poolArenaMetrics));
    }

    //重写的功能，增加对内存限制和按预期重置缓存的能力
    @Override
    public ByteBuf buffer() {
        return proxy();
    }

    @Override
    public ByteBuf buffer(int initialCapacity) {
        return proxy(initialCapacity);
    }

    @Override
    public ByteBuf buffer(int initialCapacity, int maxCapacity) {
        return proxy(initialCapacity, maxCapacity);
    }

    @Override
    public ByteBuf ioBuffer() {
        return proxy();
    }

    @Override
    public ByteBuf ioBuffer(int initialCapacity) {
        return proxy(initialCapacity);
    }

    @Override
    public ByteBuf ioBuffer(int initialCapacity, int maxCapacity) {
        return proxy(initialCapacity, maxCapacity);
    }

    @Override
    public ByteBuf directBuffer() {
        // Direct requests are also served from heap memory, because every overload ends in
        // super.heapBuffer.
        return proxy();
    }

    @Override
    public ByteBuf directBuffer(int initialCapacity) {
        return proxy(initialCapacity);
    }

    @Override
    public ByteBuf directBuffer(int initialCapacity, int maxCapacity) {
        return proxy(initialCapacity, maxCapacity);
    }

    @Override
    public ByteBuf heapBuffer() {
        return proxy();
    }

    @Override
    public ByteBuf heapBuffer(int initialCapacity) {
        return proxy(initialCapacity);
    }

    @Override
    public ByteBuf heapBuffer(int initialCapacity, int maxCapacity) {
        return proxy(initialCapacity, maxCapacity);
    }

    private ByteBuf proxy() {
        // No-argument overloads start at 256 bytes with a maximum of Integer.MAX_VALUE.
        return proxy(FIRST_TIME, DEFAULT_INITIAL_CAPACITY, DEFAULT_MAX_CAPACITY, RESET_MEMORY_NONE);
    }

    private ByteBuf proxy(int initialCapacity) {
        return proxy(FIRST_TIME, initialCapacity, DEFAULT_MAX_CAPACITY, RESET_MEMORY_NONE);
    }

    private ByteBuf proxy(int initialCapacity, int maxCapacity) {
        return proxy(FIRST_TIME, initialCapacity, maxCapacity, RESET_MEMORY_NONE);
    }

    /**
     * times counts the retries so far, and totalResetMemory sums what the reset commands returned;
     * the total is used only for logging. Trace: the first failure sends 90%, later failures send
     * 80% down to 20%. The failure after the 20% reset computes 10%, logs 9 failed attempts and
     * rethrows, so at most 8 reset commands run per request.
     */
    private ByteBuf proxy(int times, int initialCapacity, int maxCapacity, long totalResetMemory) {
        try {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Try to allocator ByteBuf[init: %6s, max: %6s] in %s times after reset %s memory", Sizes.format(initialCapacity), Sizes.format(maxCapacity), times, Sizes.format(totalResetMemory)));
            }
            return doAllocateBuffer(initialCapacity, maxCapacity);
        } catch (OutOfMemoryError e) {
            if (times == FIRST_TIME) {
                // Counted once per request so that retries do not inflate the failure metric.
                metrics.incrementOutOfMemoryCount();
            }
            int currentPercent = 100 - EACH_STEP_PERCENT * (times + 1);
            if (currentPercent < LOWEST_PERCENT) {
                log.warn(String.format("Memory allocate failed after %s times, reset %s memory.", times + 1, Sizes.format(totalResetMemory)));
                throw e;
            }
            try {
                // Runs synchronously on the allocating thread; its long result is logged as memory
                // reset and added to the running total.
                long resetMemory = commandInvokers.newLongInvoker(new ResetMemoryCommand(currentPercent)).invokeSync();
                // Recursion depth is bounded by the percentage floor, at most 8 levels.
                return proxy(times + 1, initialCapacity, maxCapacity, totalResetMemory + resetMemory);
            } catch (CommandInvokeException cie) {
                // When the reset command fails, the thread's pooled cache is trimmed and one last
                // allocation is tried outside any catch, so a further OutOfMemoryError reaches the
                // caller.
                log.warn("Error occurred when reset memory: " + cie.getMessage(), cie);
                trimCurrentThreadCache();
                return doAllocateBuffer(initialCapacity, maxCapacity);
            }
        }
    }

    /**
     * Every allocation path, first attempts and retries alike, ends here, so the listener sees
     * each successful buffer exactly once.
     */
    private ByteBuf doAllocateBuffer(int initialCapacity, int maxCapacity) {
        ByteBuf target = super.heapBuffer(initialCapacity, maxCapacity);
        if (listener != null) {
            listener.onAllocated(target);
        }
        return target;
    }

    /**
     * Stats come from the limiter shared with the arenas and the metrics gauges.
     */
    @Override
    public long max() {
        return limiter.limit();
    }

    @Override
    public long used() {
        return limiter.used();
    }

    @Override
    public long peak() {
        return limiter.peak();
    }
}
