/*
 * Supplies HashData instances; DEFAULT creates each through the HashDataImpl constructor.
 */
package kd.bos.xcache.server.store.data.hash;

/**
 * Builds a fresh, empty HashData on every call.
 */
public interface HashDataBuilder {
    HashDataBuilder DEFAULT = HashDataImpl::new;

    HashData build();
}
