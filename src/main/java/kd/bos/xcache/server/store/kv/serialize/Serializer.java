/*
 * Turns a value of type T into bytes for storage.
 */
package kd.bos.xcache.server.store.kv.serialize;

public interface Serializer<T> {

	byte[] encode(T value);

}
