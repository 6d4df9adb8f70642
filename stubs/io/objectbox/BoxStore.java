/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one {@link Box} per registered entity class, in memory for the life of the process. All box
 * operations take the store's lock, so {@link #runInTx(Runnable)} runs as one unit; if the runnable
 * throws, every box is put back to its state from before.
 */
public class BoxStore {
    final Object lock = new Object();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private int txDepth;

    BoxStore(List<EntityInfo<?>> entities) {
        for (EntityInfo<?> info : entities) {
            boxes.put(info.getEntityClass(), new Box<>(this, info));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return box;
    }

    public void runInTx(Runnable runnable) {
        synchronized (lock) {
            Map<Box<?>, Object> before = null;
            if (txDepth == 0) {
                before = new HashMap<>();
                for (Box<?> box : boxes.values()) {
                    // Only the id map is copied: in-place changes to stored objects survive a
                    // rollback, unlike in ObjectBox.
                    before.put(box, box.saveState());
                }
            }
            txDepth++;
            boolean done = false;
            try {
                runnable.run();
                done = true;
            } finally {
                txDepth--;
                if (!done && before != null) {
                    for (Map.Entry<Box<?>, Object> entry : before.entrySet()) {
                        entry.getKey().restoreState(entry.getValue());
                    }
                }
            }
        }
    }
}
