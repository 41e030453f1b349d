/*
 * A typed holder pairing a ValueType tag with its payload. Payloads are created through the
 * factories, and those pick the tag. The getters cast without checking the tag, so calling the
 * wrong getter throws ClassCastException. retain and release pass reference counting on only for
 * BUFFER payloads.
 */
package kd.bos.xcache.server.protocol;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.bos.xcache.server.common.ReferenceCounted;

/**
 * 包含值的对象
 *
 */
public class Value<T> implements ReferenceCounted {

	private ValueType type;
	private T value;
	
	/**
	 * isNull compares by identity, so only this exact instance counts as null.
	 */
	public static final Value NULL = new Value<>(ValueType.NULL, null);
	/**
	 * Shared instances; their payloads are immutable Longs, so they can be reused safely.
	 */
	public static final Value<Long> LONG_ZERO = new Value<>(ValueType.LONG, 0L);
	public static final Value<Long> LONG_ONE = new Value<>(ValueType.LONG, 1L);
	
	private Value(ValueType type, T value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * @return the type
	 */
	public ValueType getType() {
		return type;
	}
	
	public T getValue() {
		return value;
	}
	
	public static Value newString(String value) {
		return new Value<String>(ValueType.STRING, value);
	}
	
	public static Value newLong(long value) {
		return new Value<Long>(ValueType.LONG, value);
	}
	
	public static Value newBytes(byte[] bytes) {
		return new Value<byte[]>(ValueType.BYTES, bytes);
	}
	
	public static Value newBytes(String string) {
		// The string is encoded as UTF-8 bytes once, when the value is created.
		return new Value<byte[]>(ValueType.BYTES, string.getBytes(StandardCharsets.UTF_8));
	}
	
	public static Value newBuffer(ByteBuf buffer) {
		return new Value<ByteBuf>(ValueType.BUFFER, buffer);
	}
	
	public static Value newList(List<Value> values) {
		return new Value<List<Value>>(ValueType.LIST, values);
	}
	
	public boolean isNull() {
		return this == NULL;
	}
	
	public String getString() {
		// The cast is unchecked against the tag; for example, calling getString on a LONG value
		// throws ClassCastException.
		return (String) this.value;
	}
	
	public Long getLong() {
		return (Long) this.value;
	}
	
	public byte[] getBytes() {
		return (byte[]) this.value;
	}
	
	public ByteBuf getBuffer() {
		return (ByteBuf) this.value;
	}
	
	public List<Value> getList() {
		return (List<Value>) this.value;
	}

	@Override
	public void retain() {
		// Only Netty buffers carry a reference count, so for every other type this is a no-op.
		if (this.type == ValueType.BUFFER) {
			this.getBuffer().retain();
		}
	}

	@Override
	public void release() {
		if (this.type == ValueType.BUFFER) {
			this.getBuffer().release();		
		}
	}

}
