/*
 * Static helpers the handlers share to turn stored keys and buffer strings into protocol reply
 * values, plus a shared zero long reply.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

/**
 * Reply values built from stored data.
 */
public final class Values {
	private Values() {
	}

	/**
	 * The zero long reply, used where a missing key answers a count or length of zero.
	 */
	public static final Value LONG_EMPTY = Value.LONG_ZERO;

	/**
	 * Copies of the key bytes, safe inside nested lists.
	 */
	public static List<Value> keys2List(Collection<Key> keys) {
		// Presized to the key count; an empty collection gives an empty list, and the keys keep
		// the collection's iteration order.
		List<Value> result = new ArrayList<>(keys.size());
		for (Key key : keys) {
			result.add(Value.newBytes(key.getBytes()));
		}
		return result;
	}

	/**
	 * Null gives a nil reply. The buffer stays owned by the store; the handler's result.retain()
	 * pays for the reference the encoder consumes.
	 */
	public static Value bufferString2Value(BufferString value) {
		return value == null ? Value.NULL : Value.newBuffer(value.buffer());
	}
}
