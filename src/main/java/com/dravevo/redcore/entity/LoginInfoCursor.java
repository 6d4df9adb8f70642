/*
 * Writes LoginInfo objects through an ObjectBox cursor. LoginInfo_.__CURSOR_FACTORY hands out the
 * Factory, which creates the cursor for a transaction, and put sends userName and password to the
 * store and writes the assigned id back into the object.
 */
package com.dravevo.redcore.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class LoginInfoCursor extends Cursor<LoginInfo> {
    @Internal
    static final class Factory implements CursorFactory<LoginInfo> {
        public Cursor<LoginInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LoginInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final LoginInfo_.LoginInfoIdGetter ID_GETTER = LoginInfo_.__ID_GETTER;

    /**
     * Read once from LoginInfo_, giving 3 for userName and 4 for password, the ids in the
     * MyObjectBox model.
     */
    private static final int __ID_userName = LoginInfo_.userName.id;
    private static final int __ID_password = LoginInfo_.password.id;

    public LoginInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LoginInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LoginInfo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(LoginInfo entity) {
        // A null string gets property id 0, the same 0 the unused slots below carry, so no value
        // is sent for it.
        int __id3 = entity.userName != null ? __ID_userName : 0;
        int __id4 = entity.password != null ? __ID_password : 0;

        // Passes the cursor handle and the entity's current id, then pairs of property id and
        // value; only the two string pairs are used and every other pair is zero.
        long __assignedId0 = collect313311(cursor, entity.id, 3, __id3, entity.userName, __id4, entity.password, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Stores the returned id in the entity, so an object saved with id 0 holds its new id
        // afterwards.
        entity.id = __assignedId0;

        return __assignedId0;
    }
}
