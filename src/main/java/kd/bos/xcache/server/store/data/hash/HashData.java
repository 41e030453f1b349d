/*
 * Contract for a field-to-value map whose values are BufferString. The map also reports its
 * memory, can release its contents and can move values to a KV store. In HashDataImpl the put
 * methods report how many fields were new, and remove reports how many fields it removed.
 */
package kd.bos.xcache.server.store.data.hash;

import java.util.List;
import java.util.Set;

import kd.bos.xcache.server.cmd.model.param.FieldAndValue;
import kd.bos.xcache.server.common.Releasable;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.basic.Computable;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.kv.Persistable;

/**
 * HashData
 *
 */
public interface HashData extends Computable, Releasable, Persistable<HashData> {

    BufferString get(Key field);

    boolean exists(Key field);

    long size();

    boolean put(Key field, BufferString value);

    long put(List<FieldAndValue> values);

    List<BufferString> get(List<Key> fields);

    Set<Key> fields();

    long remove(List<Key> fields);
}
