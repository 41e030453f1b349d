package kd.bos.xcache.server.store.eviction;

/**
 * Eviction listener
 */
public interface EvictionListener<D> {
    /**
     * Eviction the old data
     *
     * @param oldValue old value
     * @return if need do eviction
     */
    boolean eviction(D oldValue);
}
