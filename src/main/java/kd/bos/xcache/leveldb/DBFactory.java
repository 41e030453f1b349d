/*
 * Opens, or deletes, the LevelDB stored at a path, using the given options.
 */
package kd.bos.xcache.leveldb;

import java.io.File;
import java.io.IOException;

public interface DBFactory {

	LevelDB open(File path, Options options) throws IOException;

	void destroy(File path, Options options) throws IOException;
}
