/*
 * Supplies ListData instances; DEFAULT creates each through the ListDataImpl constructor.
 */
package kd.bos.xcache.server.store.data.list;

/**
 * Builds a fresh, empty ListData on every call.
 */
public interface ListDataBuilder {
    ListDataBuilder DEFAULT = ListDataImpl::new;

    ListData build();
}
