/*
 * Checksum that also exposes a masked form of its current value.
 */
package kd.bos.xcache.leveldb.crc32;

import java.util.zip.Checksum;

public interface Crc32C extends Checksum {
     int getMaskedValue();
}
