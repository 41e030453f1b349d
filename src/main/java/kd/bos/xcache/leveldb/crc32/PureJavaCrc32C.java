/*
 * Delegates every update, read and reset to one JDK CRC32C instance, so the object keeps state and
 * must be reset before checksumming new data. getMaskedValue masks whatever value has been built
 * up so far.
 */
package kd.bos.xcache.leveldb.crc32;

import java.util.zip.CRC32C;

/**
 * CRC-32C computed by the JDK; CRC32C is final, so this delegates to it.
 */
public class PureJavaCrc32C implements Crc32C {

	private final CRC32C crc = new CRC32C();

	@Override
	public int getMaskedValue() {
		// LevelDB's mask: rotate right by 15 bits and add a constant.
		int c = (int) getValue();
		return ((c >>> 15) | (c << 17)) + 0xa282ead8;
	}

	@Override
	public void update(int b) {
		crc.update(b);
	}

	@Override
	public void update(byte[] b, int off, int len) {
		crc.update(b, off, len);
	}

	@Override
	public long getValue() {
		return crc.getValue();
	}

	@Override
	public void reset() {
		crc.reset();
	}
}
