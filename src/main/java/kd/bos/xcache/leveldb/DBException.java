/*
 * Unchecked exception that the LevelDB interface methods declare for database failures.
 */
package kd.bos.xcache.leveldb;

public class DBException extends RuntimeException {

	public DBException(String s) {
		super(s);
	}

	public DBException(Throwable rc) {
		super(rc);
	}

}
