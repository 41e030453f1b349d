/*
 * Fluent settings for opening a database: each setter returns this so calls chain, and checksum
 * verification starts switched on.
 */
package kd.bos.xcache.leveldb;

public class Options {

	private String name = "leveldb";
	private boolean verifyChecksums = true;

	public Options name(String name) {
		this.name = name;
		return this;
	}

	public Options verifyChecksums(boolean verifyChecksums) {
		this.verifyChecksums = verifyChecksums;
		return this;
	}

	public boolean verifyChecksums() {
		return verifyChecksums;
	}
}
