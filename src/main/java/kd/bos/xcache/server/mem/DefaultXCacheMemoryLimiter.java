/*
 * Enforces a byte cap with lock-free counters. incrementMemory either reserves capacity or throws
 * AllocatorOutOfMemoryError, decrementMemory releases capacity, and peak tracks the highest
 * accepted total.
 */
package kd.bos.xcache.server.mem;

import io.netty.buffer.XCacheMemoryLimiter;

import java.util.concurrent.atomic.AtomicLong;

public class DefaultXCacheMemoryLimiter implements XCacheMemoryLimiter {

    private final long limit;

    private final AtomicLong used;

    private final AtomicLong peak;

    public DefaultXCacheMemoryLimiter(long limit) {
        this.limit = limit;
        this.used = new AtomicLong(0);
        this.peak = new AtomicLong(0);
    }

    @Override
    public void incrementMemory(int capacity) {
        // The code adds first and undoes the add on overflow, so concurrent callers need no lock.
        // Example: limit 1000, used 900, request 200 gives 1100, which is rolled back to 900 and
        // reported as used 900, max 1000.
        long newUsedMemory = used.addAndGet(capacity);
        if (newUsedMemory > limit) {
            used.addAndGet(-capacity);
            throw new AllocatorOutOfMemoryError("failed to allocate " + capacity + " byte(s) of memory" +
                    " (used: " + (newUsedMemory - capacity) + ", max: " + limit + ')');
        }
        // Only accepted totals reach peak, and accumulateAndGet with max keeps it from going down
        // under races.
        peak.accumulateAndGet(newUsedMemory, Math::max);
    }

    @Override
    public long limit() {
        return limit;
    }

    @Override
    public long used() {
        return used.get();
    }

    @Override
    public long peak() {
        return peak.get();
    }

    @Override
    public void decrementMemory(int capacity) {
        // There is no lower-bound check, so callers must release exactly what they reserved.
        used.addAndGet(-capacity);
    }
}
