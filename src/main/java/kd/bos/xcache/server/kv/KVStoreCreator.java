/*
 * Builds the server's on-disk key-value store under a given directory. create first prepares an
 * empty xcache_data subdirectory. It then opens a sharded LevelDB store there with the configured
 * shard count. createNoticeFile is passed as the callback, so a marker file is written into that
 * subdirectory once every shard has opened.
 */
package kd.bos.xcache.server.kv;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.InvalidArgumentException;
import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.kv.leveldb.ShardLevelDBStore;
import kd.bos.xcache.server.util.DirectoryUtil;

public class KVStoreCreator {

    public static final String XCACHE_DATA_DIR = "xcache_data";
    public static final String OTHER_FILES_NOT_ALLOW = "000000_!!_DO_NOT_STORE_OTHER_FILES_HERE";

    private KVStoreCreator() {
    }

    public static KVStore create(Path path) {
        Path dataDir = initDataDir(path);
        return ShardLevelDBStore.open(dataDir, ServerPlatform.diskDbShardCount(), KVStoreCreator::createNoticeFile);
    }

    /**
     * Throws InvalidArgumentException if the path, or its xcache_data child, is a regular file.
     * Any I/O error is wrapped in UnExceptedException.
     */
    private static Path initDataDir(Path path) {
        if (Files.isRegularFile(path)) {
            throw new InvalidArgumentException(String.format("%s must be a directory", path));
        }

        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path);
            }

            Path dataDir = path.resolve(XCACHE_DATA_DIR);
            if (Files.isRegularFile(dataDir)) {
                throw new InvalidArgumentException(String.format("%s already exists, this must be a directory", dataDir));
            }

            // Data left from an earlier run is cleared, so every store built here starts empty.
            if (Files.exists(dataDir)) {
                DirectoryUtil.clearDirectory(dataDir);
            }
            Files.createDirectory(dataDir);
            return dataDir;
        } catch (IOException e) {
            throw new UnExceptedException(e, String.format("Error occurred when init kv store at %s , error: %s", path, e.getMessage()));
        }
    }

    /**
     * The marker is created only when it is absent, so running the callback again on the same
     * directory does not fail.
     */
    public static final void createNoticeFile(Path db) throws IOException {
        Path noticeFile = db.resolve(OTHER_FILES_NOT_ALLOW);
        if (!Files.exists(noticeFile)) {
            Files.createFile(noticeFile);
        }
    }
}
