package kd.bos.xcache.server.kv;

import java.io.Closeable;
import java.io.IOException;

public interface KVStore extends Closeable {
    void put(byte[] key, byte[] value);

    byte[] get(byte[] key);

    /**
     * delete a key from storage. <br/>
     * the `valueSize` parameter is just for diskclean trigger.
     * @param key key object
     * @param valueSize size of the value in the delete record.
     */
    void delete(byte[] key, int valueSize);

    /**
     * Removes every entry; in the shown implementations the store stays usable afterwards.
     */
    void flushAll() throws IOException;
}
