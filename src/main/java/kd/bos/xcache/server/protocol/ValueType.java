package kd.bos.xcache.server.protocol;

/**
 * 值的类型
 *
 */
public enum ValueType {

	/**
	 * NULL type
	 */
	NULL,
	/**
	 * String type
	 */
	STRING,
	/**
	 * Long type
	 */
	LONG,
	/**
	 * Bytes type
	 */
	BYTES,
	/**
	 * Buffer type
	 */
	BUFFER,
	/**
	 * List type
	 */
	LIST;

}
