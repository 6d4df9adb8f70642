/*
 * Describes the User entity to ObjectBox: its name, numeric entity ID, class, ID property, every
 * persisted property and the factory that builds UserCursor. The static Property objects carry the
 * IDs that UserCursor caches and sends on each put, and __ALL_PROPERTIES lists them in ordinal
 * order. __INSTANCE is the single descriptor handed to each UserCursor, and UserIdGetter reads the
 * stored ID straight from User._id.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class User_ implements EntityInfo<User> {

    public static final String __DB_NAME = "User";

    public static final int __ENTITY_ID = 24;
    public static final String __ENTITY_NAME = "User";
    public static final Class<User> __ENTITY_CLASS = User.class;

    /**
     * Created during static initialisation; the cursors it builds take User_.__INSTANCE as their
     * entity info.
     */
    public static final CursorFactory<User> __CURSOR_FACTORY = new UserCursor.Factory();

    @Internal
    static final UserIdGetter __ID_GETTER = new UserIdGetter();

    /**
     * Each Property takes its ordinal, then its property ID, Java type and name. Ordinals run from
     * 0 to 15 and each ID here is the ordinal plus one, e.g. source has ordinal 6 and ID 7. The
     * extra true and "_id" mark _id as the ID property and give its database name.
     */
    public final static Property _id = new Property(0, 1, long.class, "_id", true, "_id");

    public final static Property userID = new Property(1, 2, String.class, "userID");

    public final static Property userDepartmentId = new Property(2, 3, String.class, "userDepartmentId");

    public final static Property userName = new Property(3, 4, String.class, "userName");

    public final static Property userEmail = new Property(4, 5, String.class, "userEmail");

    public final static Property userPhoneNum = new Property(5, 6, String.class, "userPhoneNum");

    /**
     * source is the only property besides _id with a primitive type, which is why UserCursor
     * writes it without a null check.
     */
    public final static Property source = new Property(6, 7, int.class, "source");

    public final static Property userLoginName = new Property(7, 8, String.class, "userLoginName");

    public final static Property userJob = new Property(8, 9, String.class, "userJob");

    public final static Property userAvatar = new Property(9, 10, String.class, "userAvatar");

    public final static Property employeeNo = new Property(10, 11, String.class, "employeeNo");

    public final static Property personLevel = new Property(11, 12, String.class, "personLevel");

    public final static Property locality = new Property(12, 13, String.class, "locality");

    public final static Property telephone = new Property(13, 14, String.class, "telephone");

    public final static Property lastLoginTime = new Property(14, 15, String.class, "lastLoginTime");

    public final static Property lastUpdate = new Property(15, 16, String.class, "lastUpdate");

    /**
     * Each property sits at the index equal to its ordinal, from _id at 0 to lastUpdate at 15.
     */
    public final static Property[] __ALL_PROPERTIES = {
            _id,
            userID,
            userDepartmentId,
            userName,
            userEmail,
            userPhoneNum,
            source,
            userLoginName,
            userJob,
            userAvatar,
            employeeNo,
            personLevel,
            locality,
            telephone,
            lastLoginTime,
            lastUpdate
    };

    public final static Property __ID_PROPERTY = _id;

    /**
     * Declared after the properties, so they are already set when the instance is built;
     * UserCursor passes it to its base class.
     */
    public final static User_ __INSTANCE = new User_();

    @Override
    public Class<User> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<User> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<User> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    static final class UserIdGetter implements IdGetter<User> {
        @Override
        public long getId(User object) {
            return object._id;
        }
    }
}
