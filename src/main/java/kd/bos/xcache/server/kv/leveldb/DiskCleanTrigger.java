/*
 * Decides when enough deleted value bytes have built up to justify a compaction, and over which
 * key range. Each delete widens a running min/max key range and adds its size to a byte total.
 * Once the total reaches the threshold, the range is returned and all state starts over.
 */
package kd.bos.xcache.server.kv.leveldb;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;

/**
 * trigger strategy of compaction
 *
 */
public class DiskCleanTrigger {

    private final long maxDeleteBytes;
    private final Comparator<byte[]> comparator;
    private byte[] minKey = null;
    private byte[] maxKey = null;
    private long totalDeletedBytes = 0L;

    public DiskCleanTrigger(long maxDeleteBytes, Comparator<byte[]> comparator) {
        if (maxDeleteBytes <= 0) {
            throw new IllegalArgumentException("maxDeleteBytes must be positive");
        }
        this.maxDeleteBytes = maxDeleteBytes;
        this.comparator = Objects.requireNonNull(comparator, "comparator must not be null");
    }

    /**
     * Synchronized so that concurrent deletes update the range and the total together. A null key
     * or a negative size is ignored, while a size of zero still widens the range.
     */
    public synchronized Optional<Pair<byte[], byte[]>> delete(byte[] key, int valueSize) {
        if (key == null || valueSize < 0) {
            return Optional.empty();
        }

        if (minKey == null || comparator.compare(key, minKey) < 0) {
            this.minKey = key;
        }
        if (maxKey == null || comparator.compare(key, maxKey) > 0) {
            this.maxKey = key;
        }
        this.totalDeletedBytes += valueSize;

        // With a threshold of 100, deletes of 60 and then 50 bytes reach 110. That call returns
        // the range seen so far and resets the total to 0.
        if (this.totalDeletedBytes >= maxDeleteBytes) {
            Optional<Pair<byte[], byte[]>> target = Optional.of(Pair.of(minKey, maxKey));
            reset();
            return target;
        } else {
            return Optional.empty();
        }
    }

    private void reset() {
        this.minKey = null;
        this.maxKey = null;
        this.totalDeletedBytes = 0;
    }
}
