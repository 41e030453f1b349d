/*
 * Static factory for the cache object kinds. String input becomes a NumberCache when
 * Longs.parseLong accepts its buffer, and a StringCache otherwise. Hash, set and list caches start
 * from the DEFAULT builder of their data type. The private constructor keeps the class from being
 * instantiated.
 */
package kd.bos.xcache.server.store.data;

import java.util.Optional;

import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.hash.HashCache;
import kd.bos.xcache.server.store.data.hash.HashDataBuilder;
import kd.bos.xcache.server.store.data.list.ListCache;
import kd.bos.xcache.server.store.data.list.ListDataBuilder;
import kd.bos.xcache.server.store.data.set.SetCache;
import kd.bos.xcache.server.store.data.set.SetDataBuilder;
import kd.bos.xcache.server.store.data.string.NumberCache;
import kd.bos.xcache.server.store.data.string.StringCache;
import kd.bos.xcache.server.util.Longs;

/**
 * 数据工厂
 *
 */
public class DataFactory {

    private DataFactory() {
    }

    public static CacheObject newStringCache(BufferString bufferString) {
        Optional<Long> number = Longs.parseLong(bufferString.buffer());
        if (number.isPresent()) {
            // The number is now held as a long, so the buffer is released here. In the other
            // branch the buffer is handed to StringCache.of without being released.
            bufferString.release();
            return new NumberCache(number.get());
        }
        return StringCache.of(bufferString);
    }

    public static HashCache newHashCache() {
        return new HashCache(HashDataBuilder.DEFAULT.build());
    }

    public static SetCache newSetCache() {
        return new SetCache(SetDataBuilder.DEFAULT.build());
    }

    public static ListCache newListCache() {
        return new ListCache(ListDataBuilder.DEFAULT.build());
    }

    public static NumberCache newNumberCache(Long number) {
        return new NumberCache(number);
    }
}
