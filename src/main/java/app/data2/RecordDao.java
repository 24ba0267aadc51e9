/*
 * Declares storage operations on records keyed by EntityKey: bulk insert, lookup, existence
 * checks, deletion, cursor queries and per-key timestamps. Callers close it when they are done.
 */
package app.data2;

import java.io.Closeable;

import app.entity.EntityKey;
import app.entity.QueryOptions;

public interface RecordDao extends Closeable {

    Iterable findAll();

    int size();

    void insertAll(Iterable objects);

    Cursor2 query(EntityKey entityKey, QueryOptions options);

    long getTimestamp(EntityKey key);

    Iterable findByKey(EntityKey key);

    boolean exists(EntityKey condition);

    void delete(Iterable items);

    void updateTimestamp(EntityKey key, long deleteAt);

}
