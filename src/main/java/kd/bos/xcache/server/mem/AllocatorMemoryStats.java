/*
 * Read-only view of allocator memory in bytes: the configured maximum, current use and high-water
 * mark, implemented by the allocator proxy and its holder from the memory limiter.
 */
package kd.bos.xcache.server.mem;

public interface AllocatorMemoryStats {

    long max();

    long used();

    long peak();
}
