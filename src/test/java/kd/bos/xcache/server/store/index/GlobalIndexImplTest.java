/*
 * Checks that memory a hash gains after being put into the global index, and reported through
 * updateMemory, is fully released when the expiry sweep removes that hash.
 */
package kd.bos.xcache.server.store.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.DataFactory;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.data.hash.HashCache;

import org.junit.jupiter.api.Test;

class GlobalIndexImplTest {

    private static Key key(String text) {
        return Key.of(BufferString.wrap(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The memory a hash gained after it was put is still counted when the sweep removes it.
     */
    @Test
    void sweptHashLeavesNoWeightInThePolicy() {
        ServerPlatform.init();
        GlobalIndex index = GlobalIndex.newIndex(1L << 30, Optional.empty());
        HashCache hash = DataFactory.newHashCache();
        // The expire time is one millisecond in the past, so the entry is already due when
        // clearExpire runs.
        index.putAndExpire(key("h"), hash, System.currentTimeMillis() - 1);
        int before = hash.memSize();
        hash.getValue().put(key("field"), BufferString.wrap(new byte[100]));
        // The delta is the hash's size after adding a 100-byte field minus its size at put time,
        // so the index must add exactly that growth to what it recorded at put.
        index.updateMemory(key("h"), hash.memSize() - before);

        assertEquals(1, index.clearExpire());
        // Zero means the sweep subtracted both the put-time size and the later delta.
        assertEquals(0, index.usedMemory());
    }
}
