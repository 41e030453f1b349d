/*
 * Default context that pairs one key-value store with a string serializer it creates itself. Both
 * getters return the same instances for the context's whole life, so every caller using one
 * context shares them.
 */
package kd.bos.xcache.server.store.kv;

import kd.bos.xcache.server.kv.KVStore;
import kd.bos.xcache.server.store.kv.serialize.BufferStringSerializer;

public class PersistableContextImpl implements PersistableContext {

	/**
	 * Made once per context, so separate contexts never share a serializer.
	 */
	private final BufferStringSerializer bufferStringSerializer = new BufferStringSerializer();

	private final KVStore kvStore;

	public PersistableContextImpl(KVStore kvStore) {
		super();
		this.kvStore = kvStore;
	}

	@Override
	public BufferStringSerializer getBufferStringSerializer() {
		return bufferStringSerializer;
	}

	@Override
	public KVStore getKVStore() {
		return kvStore;
	}

}
