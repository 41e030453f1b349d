/*
 * Keeps a per-channel map of named Releasable resources in a channel attribute; clearAll, which
 * ExceptionHandler calls on every failure, releases and empties them.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.Channel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.xcache.server.common.Releasable;

/**
 * 保存Channel上绑定的需要主动释放的内容
 */
public class ReleasableAttachmentUtil {
    private ReleasableAttachmentUtil() {
    }

    /**
     * Must run before get, put, remove or clearAll on this channel, since they read the map
     * created here and would otherwise get null.
     */
    public static void channelInit(Channel ch) {
        //  init attachment
        initAttachmentMap(ch);
    }

    public static Releasable get(Channel ch, String key) {
        return getAttachmentMap(ch).get(key);
    }

    public static Releasable put(Channel ch, String key, Releasable referenceCounted) {
        // Returns the value the key held before; the replaced value is not released here.
        return getAttachmentMap(ch).put(key, referenceCounted);
    }

    public static Releasable remove(Channel ch, String key) {
        return getAttachmentMap(ch).remove(key);
    }

    public static Set<Releasable> clearAll(Channel ch) {
        Map<String, Releasable> map = getAttachmentMap(ch);
        Set<Releasable> result = new HashSet<>();

        // The ConcurrentHashMap key view allows removal during the loop; each entry is removed
        // before it is released, and the released values are returned as a set.
        for (String key : map.keySet()) {
            Releasable each = map.remove(key);
            each.release();
            result.add(each);
        }

        return result;
    }

    private static void initAttachmentMap(Channel ch) {
        ch.attr(AttachmentKey.RELEASABLE_ATTACHMENT).set(new ConcurrentHashMap<>());
    }


    @SuppressWarnings("unchecked")
    private static Map<String, Releasable> getAttachmentMap(Channel ch) {
        return (Map<String, Releasable>) ch.attr(AttachmentKey.RELEASABLE_ATTACHMENT).get();
    }


}
