/*
 * Lets a multi-key command expose its key list and build same-type commands over any subset of it.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.List;

import kd.bos.xcache.server.store.data.Key;

/**
 * A multi-key command that can be split into commands of the same type over part of its keys.
 */
public interface SplitAble {

    List<Key> getKeys();

    Command split(List<Key> keys);
}
