/*
 * Gives persisting code a string serializer and the target key-value store, and builds the default
 * context for a store.
 */
package kd.bos.xcache.server.store.kv;

import kd.bos.xcache.server.kv.KVStore;
import kd.bos.xcache.server.store.kv.serialize.BufferStringSerializer;

public interface PersistableContext {

	BufferStringSerializer getBufferStringSerializer();

	KVStore getKVStore();

	static PersistableContext create(KVStore kvStore) {
		return new PersistableContextImpl(kvStore);
	}

}
