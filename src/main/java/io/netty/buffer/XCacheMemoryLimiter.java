/*
 * Counts memory the arena charges and releases, and reports limit, usage and peak.
 */
package io.netty.buffer;

public interface XCacheMemoryLimiter {

	void decrementMemory(int capacity);

	void incrementMemory(int capacity);

	long limit();

	long used();

	long peak();

}
