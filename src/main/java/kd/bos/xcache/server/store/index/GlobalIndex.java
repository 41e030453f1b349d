/*
 * Defines the operations of the server's key index: locks, lookup, insert with or without expiry,
 * memory accounting, pattern queries, scanning, expiry control and bulk removal. newIndex is the
 * factory and always builds a GlobalIndexImpl.
 */
package kd.bos.xcache.server.store.index;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.kv.PersistableContext;

import org.apache.commons.lang3.tuple.Pair;

public interface GlobalIndex {

    /**
     * maxSizes becomes the recommended memory size. Whether context is present decides which
     * eviction policy the implementation picks, unless eviction-always mode is on.
     */
    public static GlobalIndex newIndex(long maxSizes, Optional<PersistableContext> context) {
        return new GlobalIndexImpl(maxSizes, context);
    }


    Lock readLock();

    Lock writeLock();

    CacheObject find(Key key);

    void put(Key key, CacheObject cacheObject);

    void updateMemory(Key key, long increment);

    void putAndExpire(Key key, CacheObject cacheObject, long timeMillis);

    Set<Key> allKeys(String pattern);

    Set<Key> allPersistKeys(String pattern);

    long size(String pattern);

    Pair<Integer, List<Pair<Key, CacheObject>>> scan(int cursor, int count);

    long size();

    long remove(List<Key> keys);

    void remove(Key key);

    long expireAt(Key key, long timeMillis);

    long ttl(Key key);

    int clearExpire();

    long getRecommendMemorySize();

    long resetUsedMemory(int percent);

    long usedMemory();

    long clearAll();
}
