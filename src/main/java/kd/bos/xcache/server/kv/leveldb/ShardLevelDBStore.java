/*
 * Spreads keys across several LevelDBStore shards, each in its own leveldbN subdirectory of the
 * base directory. A key's array hash picks its shard, so put, get and delete for the same key
 * contents reach the same shard. The constructor opens every shard and then runs the callback once
 * on the base directory. flushAll and close are passed to each shard in turn, and close then
 * clears the base directory.
 */
package kd.bos.xcache.server.kv.leveldb;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.kv.KVStore;
import kd.bos.xcache.server.kv.KVStoreCallBack;
import kd.bos.xcache.server.util.DirectoryUtil;

public class ShardLevelDBStore implements KVStore {

    public static final String SUB_DB_NAEME_PREFIX = "leveldb";
    private final Path baseDir;
    private final KVStoreCallBack initConsumer;
    private final LevelDBStore[] stores;
    private final int shardMask;

    public static ShardLevelDBStore open(Path baseDir, int shardCount, KVStoreCallBack initConsumer){
        return new ShardLevelDBStore(baseDir, shardCount, initConsumer);
    }

    private ShardLevelDBStore(Path baseDir, int shardCount, KVStoreCallBack initConsumer) {
        this.baseDir = baseDir;
        this.initConsumer = initConsumer;
        // The shard count is rounded down to a power of two so that a mask can replace a modulus:
        // 6 becomes 4, with mask 3.
        int shardCountPowerOfTwo = Integer.highestOneBit(shardCount);
        this.shardMask = shardCountPowerOfTwo - 1;
        this.stores = initStores(shardCountPowerOfTwo);
    }

    private synchronized LevelDBStore[] initStores(int shardCount) {
        LevelDBStore[] newStores = new LevelDBStore[shardCount];
        try {
            for (int i = 0; i < shardCount; i++) {
                String name = SUB_DB_NAEME_PREFIX + i;
                // Shards get a no-op callback; only the store-level callback below runs.
                newStores[i] = LevelDBStore.open(baseDir.resolve(name), name, p -> {/*do nothing*/});
            }
            initConsumer.afterCreateSuccess(baseDir);
            return newStores;
        } catch (Exception e) {
            // No store is returned to close them later, so the shards already open are closed here.
            for (LevelDBStore each : newStores) {
                if (each != null) {
                    try {
                        each.close();
                    } catch (IOException ignored) {
                        // The open failure below is the one reported.
                    }
                }
            }
            throw new UnExceptedException(String.format("Error occurred when open leveldb store at %s , error: %s", baseDir, e.getMessage()));
        }
    }

    @Override
    public void put(byte[] key, byte[] value) {
        selectStore(key).put(key, value);
    }

    private LevelDBStore selectStore(byte[] key) {
        // Masking keeps the index non-negative even for a negative hash: a hash of -7 with mask 3
        // gives 1.
        return stores[Arrays.hashCode(key) & shardMask];
    }

    @Override
    public byte[] get(byte[] key) {
        return selectStore(key).get(key);
    }

    @Override
    public void delete(byte[] key, int valueSize) {
        selectStore(key).delete(key, valueSize);
    }

    @Override
    public void flushAll() throws IOException {
        // If one shard's flush throws, the loop stops and the shards after it keep their data.
        for (LevelDBStore each : stores) {
            each.flushAll();
        }
    }

    @Override
    public void close() throws IOException {
        for (LevelDBStore each : stores) {
            each.close();
        }

        // Reached only after every shard has closed without throwing.
        DirectoryUtil.clearDirectory(baseDir);
    }
}
