/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The stored objects of one entity class, by id (ascending). put goes through the generated
 * cursor, which gives a new object (id 0) the next id and writes it into the object.
 */
public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final TreeMap<Long, T> objects = new TreeMap<>();
    private long lastId;
    private Cursor<T> cursor;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    /** Stores the object (new if its id is 0, else under its id) and returns its id. */
    public long put(T entity) {
        synchronized (store.lock) {
            if (cursor == null) {
                cursor = entityInfo.getCursorFactory().createCursor(new Transaction(store), 0, store);
            }
            long id = cursor.put(entity);
            // The object itself is stored, so later changes to it show in get without a put;
            // ObjectBox reads back a fresh copy.
            objects.put(id, entity);
            return id;
        }
    }

    /** Returns the object with this id, or null. */
    public T get(long id) {
        synchronized (store.lock) {
            return objects.get(id);
        }
    }

    /** Returns all objects, ordered by id. */
    public List<T> getAll() {
        synchronized (store.lock) {
            return new ArrayList<>(objects.values());
        }
    }

    public void remove(T entity) {
        synchronized (store.lock) {
            objects.remove(entityInfo.getIdGetter().getId(entity));
        }
    }

    public void removeAll() {
        synchronized (store.lock) {
            objects.clear();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, entityInfo.getEntityClass());
    }

    /** Called by the cursor when a put completes: id 0 takes the next id, any other is kept. */
    long assignId(long id) {
        if (id == 0) {
            return ++lastId;
        }
        lastId = Math.max(lastId, id);
        return id;
    }

    Object saveState() {
        return new Object[]{new TreeMap<>(objects), lastId};
    }

    @SuppressWarnings("unchecked")
    void restoreState(Object state) {
        Object[] saved = (Object[]) state;
        objects.clear();
        objects.putAll((TreeMap<Long, T>) saved[0]);
        lastId = (Long) saved[1];
    }
}
