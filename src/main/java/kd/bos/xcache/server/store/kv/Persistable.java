/*
 * Lets an object turn itself into a key-value store form through a shared context.
 */
package kd.bos.xcache.server.store.kv;

public interface Persistable<T> {

	T toKVStore(PersistableContext ctx);

	boolean hasValuePersisted();

}
