/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox;

/**
 * Base of the generated <Entity>Cursor classes. Their put(entity) hands the property values to
 * the collect* methods, the last call flagged {@link #PUT_FLAG_COMPLETE}; that call returns the id
 * of the object (a new one from the box's id sequence when the object's id is 0), which the
 * generated code writes back into the entity. The {@link Box} keeps the entity object itself, so
 * the values are only checked here, not copied.
 */
public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 1 << 1;

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStore;

    private boolean putStarted;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /** Up to 4 string properties. */
    protected long collect400000(long cursor, long keyId, int flags,
                                 int idStr1, String valueStr1, int idStr2, String valueStr2,
                                 int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return collected(keyId, flags);
    }

    /** Up to 4 long (or int) properties. */
    protected long collect004000(long cursor, long keyId, int flags,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2,
                                 int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return collected(keyId, flags);
    }

    /** Up to 3 strings, 1 byte array, 3 longs, 3 ints, 1 float and 1 double. */
    protected long collect313311(long cursor, long keyId, int flags,
                                 int idStr1, String valueStr1, int idStr2, String valueStr2,
                                 int idStr3, String valueStr3, int idBytes, byte[] valueBytes,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2,
                                 int idLong3, long valueLong3,
                                 int idInt1, int valueInt1, int idInt2, int valueInt2,
                                 int idInt3, int valueInt3,
                                 int idFloat, float valueFloat, int idDouble, double valueDouble) {
        return collected(keyId, flags);
    }

    /**
     * Tracks the put that spans several collect calls; on the completing call returns the id the
     * object is stored under.
     */
    private long collected(long keyId, int flags) {
        if ((flags & PUT_FLAG_FIRST) != 0) {
            putStarted = true;
        } else if (!putStarted) {
            throw new IllegalStateException("Put of " + entityInfo.getEntityName() + " did not start with PUT_FLAG_FIRST");
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        putStarted = false;
        return boxStore.boxFor(entityInfo.getEntityClass()).assignId(keyId);
    }
}
