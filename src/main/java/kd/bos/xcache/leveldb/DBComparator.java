package kd.bos.xcache.leveldb;

import java.util.Comparator;

/**
 * key比较类，适用不同数据库
 *
 */

public interface DBComparator extends Comparator<byte[]>{
	/**
	 * @return the name of the comparator.  Used to check for comparator
	 * mismatches (i.e., a DB created with one comparator is
	 * accessed using a different comparator.
	 *
	 * The client of this package should switch to a new name whenever
	 * the comparator implementation changes in a way that will cause
	 * the relative ordering of any two keys to change.
	 *
	 * Names starting with "leveldb." are reserved and should not be used 
	 * by any clients of this package.
	 */
    String name();
    /**
     * Compute the shortest sequence of bytes such that
     * {@code start <= result < limit}.
     * If any such sequence exists, a shorter sequence may be returned instead of full
     * {@code start}.
     * <p>Behavior if {@code start >= limit} is unspecified.
     * <p>Used to reduce the space requirements for internal data structures such as
     * index blocks. A good implementation of this method can
     * dramatically reduce the space required to store an index block.
     */
    byte[] findShortestSeparator(byte[] start, byte[] limit);


    /**
     * Compute some short sequence of bytes that is greater than {@code key}.
     * If any such sequence exists shorter than {@code key} then that
     * sequence may be returned instead.
     * <p>Behavior if {@code key} does not exist shorter is unspecified.
     * <p>Used to reduce the space requirements for internal data structures such as
     * index blocks.  A good implementation of this method can
     * dramatically reduce the space required to store an index block.
     */
    byte[] findShortSuccessor(byte[] key);
}
