/*
 * Timer-wheel node type: a list node with a key label and an expire time that the wheel compares,
 * in milliseconds, against the time given to advance.
 */
package kd.bos.xcache.server.store.timer;

import kd.bos.xcache.server.store.data.node.DLinkListNode;
import kd.bos.xcache.server.store.data.node.KeyNode;

/**
 * A node the timer wheel can hold. The wheel links it into its buckets, so one node sits in at
 * most one bucket.
 */
public interface ExpireNode extends KeyNode, DLinkListNode<ExpireNode> {

    long getExpireTime();
}
