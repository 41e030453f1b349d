/*
 * Supplies SetData instances; DEFAULT calls the package-private SetDataImpl constructor, which
 * code outside the package cannot reach directly.
 */
package kd.bos.xcache.server.store.data.set;

/**
 * Builds a fresh, empty SetData on every call.
 */
public interface SetDataBuilder {
    SetDataBuilder DEFAULT = SetDataImpl::new;

    SetData build();
}
