/*
 * Empty final class with no members; it cannot be extended and carries no state.
 */
package kd.bos.xcache.leveldb.impl;

public final class InternalKey
{
}
