/*
 * Hook that is given a store's directory once that store has opened.
 */
package kd.bos.xcache.server.kv;

import java.io.IOException;
import java.nio.file.Path;

public interface KVStoreCallBack {

    void afterCreateSuccess(Path dbLocation) throws IOException;
}
