/*
 * Contract for set values: members are reference-counted strings owned by the set, and size and
 * memSize track what add and remove have kept.
 */
package kd.bos.xcache.server.store.data.set;

import java.util.List;

import kd.bos.xcache.server.common.Releasable;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.basic.Computable;

/**
 * SetData
 *
 * { member }
 */
public interface SetData extends Computable, Releasable {

    /**
     * Number of distinct members currently stored.
     */
    long size();

    /**
     * Takes over the members: new ones are kept, duplicates are released. Returns how many were
     * new.
     */
    long add(List<BufferString> members);

    /**
     * Releases the stored members it removes, but not the arguments. Returns how many were
     * removed.
     */
    long remove(List<BufferString> members);

    List<BufferString> members();
}
