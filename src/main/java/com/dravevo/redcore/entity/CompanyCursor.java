/*
 * Writes Company entities into ObjectBox. put gathers the field values, tags each with its
 * property id from Company_ and hands them to the native cursor in two collect calls on the
 * cursor's transaction. The Factory creates a cursor for a given transaction, and Company_ exposes
 * it through __CURSOR_FACTORY.
 */
package com.dravevo.redcore.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for the Company entity.
 *
 * @see Company
 */
public final class CompanyCursor extends Cursor<Company> {

        private static final Company_.CompanyIdGetter ID_GETTER = Company_.__ID_GETTER;

        /**
         * Property ids are copied from Company_ once at class load; put passes them to label each
         * value.
         */
        private final static int __ID_companyId = Company_.companyId.id;
        private final static int __ID_companyName = Company_.companyName.id;
        private final static int __ID_isPrivateDevelopment = Company_.isPrivateDevelopment.id;
        private final static int __ID_edition = Company_.edition.id;
        private final static int __ID_domainName = Company_.domainName.id;
        private final static int __ID_managerServer = Company_.managerServer.id;
    
    public CompanyCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Company_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Company entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Company entity) {
        String companyId = entity.companyId;
        // A null string is passed with property id 0, so that slot is skipped instead of storing a
        // value.
        int __id1 = companyId != null ? __ID_companyId : 0;
        String companyName = entity.companyName;
        int __id2 = companyName != null ? __ID_companyName : 0;
        String domainName = entity.domainName;
        int __id6 = domainName != null ? __ID_domainName : 0;
        String managerServer = entity.managerServer;
        int __id7 = managerServer != null ? __ID_managerServer : 0;

        // String properties first, then the int properties complete the put
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, companyId, __id2, companyName, __id6, domainName, __id7, managerServer);

        // An entity._id of 0 makes the store assign a new id. The two int fields fill the first
        // two slots, and the rest are passed with id 0.
        long __assignedId = collect004000(cursor, entity._id, PUT_FLAG_COMPLETE,
                __ID_isPrivateDevelopment, entity.isPrivateDevelopment,
                __ID_edition, entity.edition,
                0, 0, 0, 0);
        // Writes the assigned id back, so a later put of the same object updates it rather than
        // inserting it again.
        entity._id = __assignedId;

        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<Company> {
        @Override
        public Cursor<Company> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CompanyCursor(tx, cursor, boxStore);
        }
    }
}
