package kd.bos.xcache.leveldb.impl;

import com.google.common.collect.PeekingIterator;

import java.util.Map;

/**
 * 用于定位操作的迭代器
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface SeekingIterator<K, V>
        extends PeekingIterator<Map.Entry<K, V>>
{
    /**
     * Moves the iterator to the first entry.
     */
    void seekToFirst();

    /**
     * Moves the iterator to the given key.
     */
    void seek(K targetKey);
}
