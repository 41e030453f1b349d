/*
 * Updates and reset are no-ops, so it can fill the Crc32C role without hashing any bytes at all.
 */
package kd.bos.xcache.leveldb.crc32;

/**
 * Computes no checksum: every value is 0.
 */
public class NonCrc32C implements Crc32C {

	@Override
	public int getMaskedValue() {
		return 0;
	}

	@Override
	public void update(int b) {
	}

	@Override
	public void update(byte[] b, int off, int len) {
	}

	@Override
	public long getValue() {
		return 0;
	}

	@Override
	public void reset() {
	}
}
