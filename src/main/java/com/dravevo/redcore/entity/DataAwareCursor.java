/*
 * Writes DataAware entities into ObjectBox in a single collect call. The log service is first
 * converted to its URL with the converter each cursor instance holds. The Factory creates cursors
 * bound to a transaction.
 */
package com.dravevo.redcore.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for the DataAware entity.
 *
 * @see DataAware
 */
public final class DataAwareCursor extends Cursor<DataAware> {

        private static final DataAware_.DataAwareIdGetter ID_GETTER = DataAware_.__ID_GETTER;

        private final static int __ID_enabled = DataAware_.enabled.id;
        private final static int __ID_logService = DataAware_.logService.id;
    /**
     * Stores the log service as its URL.
     */
    private final DataAware.LogServiceConverter logServiceConverter = new DataAware.LogServiceConverter();

    public DataAwareCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DataAware_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DataAware entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DataAware entity) {
        // A null log service gets property id 0 and a null value, and the converter is not called.
        com.dravevo.redcore.entity.DataAware.LogService logService = entity.getLogService();
        int __id1 = logService != null ? __ID_logService : 0;
        String logServiceUrl = __id1 != 0 ? logServiceConverter.convertToDatabaseValue(logService) : null;

        // Passing FIRST and COMPLETE together makes this the only collect call. The log service
        // URL goes in the first string slot, enabled is passed as 1 or 0, and every unused slot
        // has id 0.
        long __assignedId = collect313311(cursor, entity._id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, logServiceUrl, 0, null, 0, null, 0, null,
                __ID_enabled, entity.isEnabled() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writes the assigned id back, as CompanyCursor does, so later puts update this row.
        entity._id = __assignedId;

        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<DataAware> {
        @Override
        public Cursor<DataAware> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DataAwareCursor(tx, cursor, boxStore);
        }
    }
}
