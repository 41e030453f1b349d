/*
 * Returns PureJavaCrc32C when the flag is true, otherwise NonCrc32C.
 */
package kd.bos.xcache.leveldb.crc32;

public class Crc32CFactory {

	public static Crc32C createChecksum(boolean isFactChecksum) {
		if (isFactChecksum) {
			return new PureJavaCrc32C();
		}

		return new NonCrc32C();
	}
}
