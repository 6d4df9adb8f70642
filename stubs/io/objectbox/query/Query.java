/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.exception.NonUniqueResultException;

import java.util.ArrayList;
import java.util.List;

/** Finds the objects of a box that meet all conditions of the {@link QueryBuilder}, ordered by id. */
public class Query<T> {
    private final Box<T> box;
    private final List<QueryBuilder.Condition> conditions;

    Query(Box<T> box, List<QueryBuilder.Condition> conditions) {
        this.box = box;
        this.conditions = conditions;
    }

    public List<T> find() {
        List<T> result = new ArrayList<>();
        // This stub filters every object of the box in memory, while real ObjectBox runs the query
        // in its native database.
        for (T entity : box.getAll()) {
            if (matches(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    /** Returns the matching object with the lowest id, or null. */
    public T findFirst() {
        for (T entity : box.getAll()) {
            if (matches(entity)) {
                return entity;
            }
        }
        return null;
    }

    /** Returns the only matching object, or null; throws if more than one matches. */
    public T findUnique() {
        List<T> result = find();
        if (result.size() > 1) {
            throw new NonUniqueResultException("Query found " + result.size() + " objects, expected at most one");
        }
        return result.isEmpty() ? null : result.get(0);
    }

    private boolean matches(T entity) {
        for (QueryBuilder.Condition condition : conditions) {
            if (!condition.matches(entity)) {
                return false;
            }
        }
        return true;
    }
}
