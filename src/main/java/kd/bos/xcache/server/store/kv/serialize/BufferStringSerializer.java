/*
 * Stores a BufferString as its bare content bytes for the key-value layer.
 */
package kd.bos.xcache.server.store.kv.serialize;

import kd.bos.xcache.server.store.basic.BufferString;

/**
 * Writes the raw readable bytes with no framing, so a stored value is read back by wrapping them.
 */
public class BufferStringSerializer implements Serializer<BufferString> {

	/**
	 * A fresh copy; the reader index is left where it was.
	 */
	@Override
	public byte[] encode(BufferString value) {
		return value.getBytes();
	}

}
