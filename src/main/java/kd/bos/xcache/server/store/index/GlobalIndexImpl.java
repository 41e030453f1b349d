/*
 * Maps each key to an eviction node that wraps an ExpireCacheDataNode, keeping three structures in
 * step: a ScanAbleMap index, a timer wheel for expiry, and an eviction policy that tracks memory
 * weight. A write deletes any existing entry, adds the new node to the policy under evictionLock,
 * schedules it on the wheel, and only then publishes it in the map. Removal drops the node from
 * the policy under evictionLock, then re-checks and removes it from the map under deleteDataLock
 * and releases its data. Reads filter by expire time, so entries the wheel has not yet cleared
 * stay invisible. dataLock is only handed out through readLock and writeLock; no method here
 * acquires it.
 */
package kd.bos.xcache.server.store.index;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.eviction.ARCNodePolicy;
import kd.bos.xcache.server.store.eviction.EvictionListener;
import kd.bos.xcache.server.store.eviction.EvictionNode;
import kd.bos.xcache.server.store.eviction.EvictionNodeCreator;
import kd.bos.xcache.server.store.eviction.EvictionPolicy;
import kd.bos.xcache.server.store.eviction.JustEvictionPolicy;
import kd.bos.xcache.server.store.eviction.LargeValuePreferARCNodePolicy;
import kd.bos.xcache.server.store.kv.Persistable;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.store.timer.ExpireListener;
import kd.bos.xcache.server.store.timer.ExpireNode;
import kd.bos.xcache.server.store.timer.MillsTimerWheel;
import kd.bos.xcache.server.store.timer.TimerWheel;
import kd.bos.xcache.server.util.GlobMatcher;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class GlobalIndexImpl implements GlobalIndex {
    private final static Logger log = LoggerFactory.getLogger(GlobalIndexImpl.class);
    // 缓存索引
    private final ScanAbleMap<Key, EvictionNode<ExpireCacheDataNode<Key, CacheObject>>> delegate;
    /**
     * 只需要进行定时访问
     */
    private final TimerWheel timerWheel;

    private final EvictionPolicy eviction;
    /**
     * 推荐内存大小
     */
    private final long recommendMemorySize;
    // 数据变更锁
    private final ReadWriteLock dataLock;

    // 缓存操作锁
    private final Lock evictionLock;
    // 删除数据锁
    private final Lock deleteDataLock;

    private final Optional<PersistableContext> persistableContext;
    private final EvictionListener evictionListener;

    private final EvictionNodeCreator evictionNodeCreator;

    public GlobalIndexImpl(long recommendMemorySize, Optional<PersistableContext> persistableContext) {
        this.recommendMemorySize = recommendMemorySize;
        this.delegate = new ScanAbleMap<>();
        this.dataLock = new ReentrantReadWriteLock();
        this.evictionLock = new ReentrantLock();
        this.deleteDataLock = new ReentrantLock();
        // The wheel starts at the current time and reports due entries to ExpireNodeListener.
        this.timerWheel = new MillsTimerWheel(System.currentTimeMillis(), new ExpireNodeListener());
        this.persistableContext = persistableContext;
        this.evictionListener = new EvictionNodeListener();

        // Each branch pairs a policy with the node creator it expects. Eviction-always mode uses
        // JustEvictionPolicy, which is given the listener up front. With persistence, size-split
        // ARC is used; otherwise a single ARC policy is used.
        if (ServerPlatform.isEvictionAlways()) {
            this.evictionNodeCreator = JustEvictionPolicy.EVICTION_NODE_CREATOR;
            this.eviction = new JustEvictionPolicy<>(this.evictionListener);
        } else if (persistableContext.isPresent()) {
            this.evictionNodeCreator = new CacheDataArcNodeCreator();
            this.eviction = new LargeValuePreferARCNodePolicy<>(this.recommendMemorySize);
        } else {
            this.evictionNodeCreator = new CacheDataArcNodeCreator();
            this.eviction = new ARCNodePolicy<>(this.recommendMemorySize);
        }
    }

    class ExpireNodeListener implements ExpireListener {

        @Override
        public boolean expire(ExpireNode node) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Expire node %s", node.keyInfo()));
            }

            ExpireCacheDataNode<Key, CacheObject> data = (ExpireCacheDataNode<Key, CacheObject>) node;

            // An unlocked lookup first skips the lock when another path has already removed the
            // key.
            EvictionNode evictionNode = delegate.get(data.getKey());
            if (null != evictionNode) {
                // Re-checked under the lock so only one concurrent deleter removes, and later
                // releases, the data.
                deleteDataLock.lock();
                try {
                    evictionNode = delegate.get(data.getKey());
                    if (null != evictionNode) {
                        delegate.remove(data.getKey());
                    }
                } finally {
                    deleteDataLock.unlock();
                }

            }
            // The policy is updated only after deleteDataLock is released, keeping the lock order.
            // The data is released after leaving the policy, so delete subtracts its full weight.
            if (evictionNode != null) {
                evictionLock.lock();
                try {
                    if (evictionNode.isInList()) {
                        eviction.delete(evictionNode);
                    }
                } finally {
                    evictionLock.unlock();
                }
                data.release();
            }
            return true;
        }
    }


    class EvictionNodeListener implements EvictionListener<ExpireCacheDataNode<Key, CacheObject>> {

        @Override
        public boolean eviction(ExpireCacheDataNode<Key, CacheObject> data) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Eviction node %s", data.keyInfo()));
            }

            if (!persistableContext.isPresent()) {
                doDeleteData(data);
                return true;
            }
            if (data.getValue() instanceof Persistable) {
                ((Persistable) data.getValue()).toKVStore(persistableContext.get());
            }
            return false;
        }
    }

    @Override
    public Lock readLock() {
        return this.dataLock.readLock();
    }

    @Override
    public Lock writeLock() {
        return this.dataLock.writeLock();
    }

    @Override
    public CacheObject find(Key key) {
        // Looked up without any lock; the isInList check below guards against a node that a
        // concurrent delete has already taken out of the policy.
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode = this.delegate.get(key);
        if (evictionNode == null) {
            return null;
        }

        ExpireCacheDataNode<Key, CacheObject> node = evictionNode.getData();
        // Expiry is also enforced lazily here: an expired entry is deleted on read and null is
        // returned, even if the wheel has not fired yet.
        if (notExpired(node)) {
            this.evictionLock.lock();
            try {
                if (evictionNode.isInList()) {
                    this.eviction.onGet(evictionNode);
                }
            } finally {
                this.evictionLock.unlock();
            }
            return node.getValue();
        }
        this.doDeleteAll(evictionNode);
        return null;
    }

    /**
     * Does not touch the eviction policy. Callers either remove the node from the policy first
     * (doDeleteAll) or are the policy's own eviction callback. The second lookup under
     * deleteDataLock ensures only one caller cancels, removes and releases.
     */
    private void doDeleteData(ExpireCacheDataNode<Key, CacheObject> data) {
        Object target = this.delegate.get(data.getKey());
        if (null != target) {
            deleteDataLock.lock();
            try {
                target = this.delegate.get(data.getKey());
                if (null != target) {
                    this.timerWheel.cancel(data);
                    this.delegate.remove(data.getKey());
                    data.release();
                }
            } finally {
                deleteDataLock.unlock();
            }
        }
    }

    /**
     * Policy removal comes first and evictionLock is released before doDeleteData takes
     * deleteDataLock. The eviction listener instead runs doDeleteData while evictionLock is held,
     * so evictionLock then deleteDataLock is the nesting order.
     */
    private void doDeleteAll(EvictionNode<ExpireCacheDataNode<Key, CacheObject>> node) {
        if (node == null) {
            return;
        }
        this.evictionLock.lock();
        try {
            if (node.isInList()) {
                this.eviction.delete(node);
            }
        } finally {
            this.evictionLock.unlock();
        }

        this.doDeleteData(node.getData());
    }

    @Override
    public void put(Key key, CacheObject cacheObject) {
        // The default expire time is treated as seconds and scaled to milliseconds; for example,
        // 3600 gives now plus 3,600,000 ms.
        this.doPutAndExpire(key, cacheObject, System.currentTimeMillis() + ServerPlatform.defaultExpireTime() * 1000L);

    }


    @Override
    public void updateMemory(Key key, long increment) {
        // With the size-split policy, a weight increase can move the node from the small to the
        // large sub-policy.
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode = this.delegate.get(key);
        if (evictionNode != null) {
            this.evictionLock.lock();
            try {
                if (evictionNode.isInList()) {
                    this.eviction.updateWeights(evictionNode, increment);
                }
            } finally {
                this.evictionLock.unlock();
            }
        }

    }

    @Override
    public void putAndExpire(Key key, CacheObject cacheObject, long timeMillis) {
        this.doPutAndExpire(key, cacheObject, timeMillis);
    }

    private void doPutAndExpire(Key key, CacheObject cacheObject, long timeMillis) {
        ExpireCacheDataNode<Key, CacheObject> dataNode = new ExpireCacheDataNode<>(key, cacheObject, timeMillis);
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> node;
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> existsNode = delegate.get(key);
        // The old entry is fully removed first, so its weight and timer do not linger beside the
        // new one.
        if (existsNode != null) {
            doDeleteAll(existsNode);
        }
        this.evictionLock.lock();
        try {
            // The node returned by onAdd, not the one created here, is stored in the map, because
            // the size-split policy hands back its own wrapper and later casts to it.
            node = this.eviction.onAdd(this.evictionNodeCreator.create(dataNode));
        } finally {
            this.evictionLock.unlock();
        }

        this.timerWheel.schedule(dataNode);
        // The map is written last, so a concurrent lookup sees the key only once it is in the
        // policy and on the wheel.
        this.delegate.put(key, node);
    }

    @Override
    public Set<Key> allKeys(String pattern) {
        // Iterates the map without locks and skips expired entries, so it may miss or include
        // entries changed during the walk.
        GlobMatcher matcher = GlobMatcher.pattern(pattern, false);
        Set<Key> keys = new HashSet<>();
        for (EvictionNode<ExpireCacheDataNode<Key, CacheObject>> each : this.delegate.values()) {
            ExpireCacheDataNode<Key, CacheObject> dataNode = each.getData();
            if (matcher.match(each.keyInfo()) && notExpired(dataNode)) {
                keys.add(dataNode.getKey());
            }
        }
        return keys;
    }

    @Override
    public Set<Key> allPersistKeys(String pattern) {
        GlobMatcher matcher = GlobMatcher.pattern(pattern, false);
        Set<Key> keys = new HashSet<>();
        for (EvictionNode<ExpireCacheDataNode<Key, CacheObject>> each : this.delegate.values()) {
            if (isMatchedPersisted(each, matcher)) {
                keys.add(each.getData().getKey());
            }
        }
        return keys;
    }

    /**
     * A key qualifies only if it matches the pattern, its value is Persistable, that value reports
     * it has been persisted, and the entry has not expired.
     */
    private static boolean isMatchedPersisted(final EvictionNode<ExpireCacheDataNode<Key, CacheObject>> each, final GlobMatcher matcher) {
        ExpireCacheDataNode<Key, CacheObject> dataNode = each.getData();
        CacheObject cacheObject = dataNode.getValue();
        if (!matcher.match(each.keyInfo())) {
            return false;
        }
        if (!(cacheObject instanceof Persistable)) {
            return false;
        }
        if (!((Persistable) cacheObject).hasValuePersisted()) {
            return false;
        }
        return notExpired(dataNode);
    }

    @Override
    public long size(String pattern) {
        GlobMatcher matcher = GlobMatcher.pattern(pattern, false);
        long result = 0;
        for (EvictionNode<ExpireCacheDataNode<Key, CacheObject>> each : this.delegate.values()) {
            if (matcher.match(each.keyInfo()) && notExpired(each.getData())) {
                result++;
            }
        }
        return result;
    }

    @Override
    public Pair<Integer, List<Pair<Key, CacheObject>>> scan(int cursor, int count) {
        // Expired entries are filtered out and each kept node is mapped to its CacheObject value.
        return this.delegate.scan(cursor, count, ( v )-> notExpired(v.getData()), v->v.getData().getValue());
    }

    @Override
    public long size() {
        long result = 0;
        for (EvictionNode<ExpireCacheDataNode<Key, CacheObject>> each : this.delegate.values()) {
            // 处理可能存在不一致的情况
            if (notExpired(each.getData())) {
                result++;
            }
        }
        return result;
    }

    private static boolean notExpired(ExpireCacheDataNode<Key, CacheObject> dataNode) {
        // Strictly greater than now, so an entry whose expire time equals the current millisecond
        // already counts as expired.
        return dataNode.getExpireTime() > System.currentTimeMillis();
    }

    @Override
    public long remove(List<Key> keys) {
        return this.doRemove(keys);
    }

    @Override
    public void remove(Key key) {
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode = this.delegate.get(key);
        if (evictionNode != null) {
            doDeleteAll(evictionNode);
        }
    }

    /**
     * Counts only entries that existed and had not expired; expired ones are still deleted but not
     * counted. A null or empty list returns 0.
     */
    private long doRemove(List<Key> keys) {
        long result = 0;
        if (null == keys || keys.isEmpty()) {
            return result;
        }
        for (Key key : keys) {
            EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode = this.delegate.get(key);
            if (evictionNode != null) {
                this.doDeleteAll(evictionNode);
                if (notExpired(evictionNode.getData())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public long expireAt(Key key, long timeMillis) {
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode = this.delegate.get(key);
        if (evictionNode == null) {
            return 0;
        }
        // A key that is missing or already expired returns 0 and is left for lazy or timed
        // cleanup.
        ExpireCacheDataNode<Key, CacheObject> dataNode = this.getAliveDataNode(evictionNode);
        if (dataNode == null) {
            return 0;
        }
        // A future time updates and reschedules the entry; a time at or before now deletes it at
        // once. Either way 1 is returned.
        if (timeMillis > System.currentTimeMillis()) {
            dataNode.setExpireTime(timeMillis);
            this.timerWheel.reschedule(dataNode);
        } else {
            this.doDeleteAll(evictionNode);
        }
        return 1;
    }

    @Override
    public long ttl(Key key) {
        ExpireCacheDataNode<Key, CacheObject> node = this.getAliveDataNode(key);
        if (node == null) {
            return -2;
        }
        // Whole seconds remaining, truncated: 2500 ms left gives 2, and 999 ms gives 0. A missing
        // or expired key gives -2.
        return (node.getExpireTime() - System.currentTimeMillis()) / 1000;
    }


    @Override
    public int clearExpire() {
        // Advances the wheel, which was built with ExpireNodeListener, up to the current time and
        // returns the count from advance.
        return this.timerWheel.advance(System.currentTimeMillis());
    }

    @Override
    public long getRecommendMemorySize() {
        return this.recommendMemorySize;
    }

    @Override
    public long resetUsedMemory(int percent) {
        // evictionLock is held for the whole reset, so the eviction listener's deletions run while
        // it is held.
        this.evictionLock.lock();
        try {
            return this.eviction.resetUsedWeights(percent, this.evictionListener);
        } finally {
            this.evictionLock.unlock();
        }
    }

    @Override
    public long usedMemory() {
        this.evictionLock.lock();
        try {
            return this.eviction.usedWeights();
        } finally {
            this.evictionLock.unlock();
        }
    }

    private ExpireCacheDataNode<Key, CacheObject> getAliveDataNode(Key key) {
        EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode = this.delegate.get(key);
        if (evictionNode == null) {
            return null;
        }
        return this.getAliveDataNode(evictionNode);
    }

    @Override
    public long clearAll() {
        // Keys are copied into a list first because doRemove deletes from the map while iterating.
        // The result counts only entries that had not expired.
        return this.doRemove(new LinkedList<>(this.delegate.keySet()));
    }

    /**
     * Unlike find, this returns null for an expired entry without deleting it.
     */
    private ExpireCacheDataNode<Key, CacheObject> getAliveDataNode(EvictionNode<ExpireCacheDataNode<Key, CacheObject>> evictionNode) {
        ExpireCacheDataNode<Key, CacheObject> node = evictionNode.getData();
        return notExpired(node) ? node : null;
    }

    @Override
    public String toString() {
        return String.format("TimeWheel: %s, Eviction: %s", this.timerWheel, this.eviction);
    }
}
