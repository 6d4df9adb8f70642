/*
 * Writes User objects into an ObjectBox store through a native cursor handle. User_ supplies the
 * property IDs cached in the static fields and the entity metadata passed to the base constructor,
 * while the nested Factory lets the store create one cursor per transaction. put streams the
 * entity's fields through several collect calls that must run in order: the first is flagged as
 * the start of the put and the last as its completion, which also yields the stored ID.
 */
package com.dravevo.redcore.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UserCursor extends Cursor<User> {
    /**
     * ID_GETTER and the __ID_ constants are read once from User_, so they always match the IDs
     * declared there, e.g. userID is 2 and lastUpdate is 16.
     */
    private final static User_.UserIdGetter ID_GETTER = User_.__ID_GETTER;

    private final static int __ID_userID = User_.userID.id;
    private final static int __ID_userDepartmentId = User_.userDepartmentId.id;
    private final static int __ID_userName = User_.userName.id;
    private final static int __ID_userEmail = User_.userEmail.id;
    private final static int __ID_userPhoneNum = User_.userPhoneNum.id;
    private final static int __ID_source = User_.source.id;
    private final static int __ID_userLoginName = User_.userLoginName.id;
    private final static int __ID_userJob = User_.userJob.id;
    private final static int __ID_userAvatar = User_.userAvatar.id;
    private final static int __ID_employeeNo = User_.employeeNo.id;
    private final static int __ID_personLevel = User_.personLevel.id;
    private final static int __ID_locality = User_.locality.id;
    private final static int __ID_telephone = User_.telephone.id;
    private final static int __ID_lastLoginTime = User_.lastLoginTime.id;
    private final static int __ID_lastUpdate = User_.lastUpdate.id;

    public UserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, User_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(User entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @SuppressWarnings("ConstantConditions") // userID may be NULL
    @Override
    public final long put(User entity) {
        // Each string property is paired with its property ID only when it is non-null; a null
        // value gets ID 0 instead, so that slot is not written for this object.
        int __id1 = entity.userID != null ? __ID_userID : 0;
        int __id2 = entity.userDepartmentId != null ? __ID_userDepartmentId : 0;
        int __id3 = entity.userName != null ? __ID_userName : 0;
        int __id4 = entity.userEmail != null ? __ID_userEmail : 0;
        // The first batch of four strings opens the put with PUT_FLAG_FIRST, and the middle
        // batches pass 0 for both ID and flags, adding their properties to the same pending put.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, entity.userID, __id2, entity.userDepartmentId, __id3, entity.userName, __id4, entity.userEmail);

        int __id5 = entity.userPhoneNum != null ? __ID_userPhoneNum : 0;
        int __id8 = entity.userLoginName != null ? __ID_userLoginName : 0;
        int __id9 = entity.userJob != null ? __ID_userJob : 0;
        int __id10 = entity.userAvatar != null ? __ID_userAvatar : 0;
        collect400000(cursor, 0, 0,
                __id5, entity.userPhoneNum, __id8, entity.userLoginName, __id9, entity.userJob, __id10, entity.userAvatar
        );

        int __id11 = entity.employeeNo != null ? __ID_employeeNo : 0;
        int __id12 = entity.personLevel != null ? __ID_personLevel : 0;
        int __id13 = entity.locality != null ? __ID_locality : 0;
        int __id14 = entity.telephone != null ? __ID_telephone : 0;
        collect400000(cursor, 0, 0,
                __id11, entity.employeeNo, __id12, entity.personLevel, __id13, entity.locality, __id14, entity.telephone
        );

        int __id15 = entity.lastLoginTime != null ? __ID_lastLoginTime : 0;
        int __id16 = entity.lastUpdate != null ? __ID_lastUpdate : 0;

        // The last call carries the two remaining strings plus source, whose ID is always passed
        // because an int cannot be null. PUT_FLAG_COMPLETE finishes the put using entity._id, and
        // the ID that comes back is stored in entity._id before being returned, so a later put of
        // the same object reuses it.
        return entity._id = collect313311(cursor, entity._id, PUT_FLAG_COMPLETE,
                __id15, entity.lastLoginTime, __id16, entity.lastUpdate, 0, null, 0, null,
                __ID_source, entity.source, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Internal
    static final class Factory implements CursorFactory<User> {
        @Override
        public Cursor<User> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserCursor(tx, cursor, boxStore);
        }
    }
}
