/*
 * Base of stored values, pairing a typed payload with a memory weight and a release hook; length
 * means member count for sets and digit count for numbers.
 */
package kd.bos.xcache.server.store.data;

import kd.bos.xcache.server.common.Releasable;
import kd.bos.xcache.server.store.basic.Computable;

/**
 * A value stored under a key. type() is the name TYPE reports.
 */
public abstract class CacheObject<T> implements Computable, Releasable {

    public abstract T getValue();

    public abstract String type();

    public abstract long length();
}
