/*
 * Describes the LoginInfo entity to ObjectBox: names, entity id 17, the id, userName and password
 * properties, a cursor factory and an id getter. MyObjectBox registers __INSTANCE, and
 * LoginInfoCursor reads the property ids from here when writing. All these numbers must agree with
 * the LoginInfo part of the model.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;

public final class LoginInfo_ implements EntityInfo<LoginInfo> {

    public static final String __ENTITY_NAME = "LoginInfo";

    public static final Class<LoginInfo> __ENTITY_CLASS = LoginInfo.class;

    public static final String __DB_NAME = "LoginInfo";

    public static final int __ENTITY_ID = 17;

    /**
     * The first number is the position in __ALL_PROPERTIES and the second is the property id; true
     * marks id as the id property.
     */
    public static final io.objectbox.Property id = new io.objectbox.Property(0, 1, long.class, "id", true, "id");

    /**
     * userName takes property id 3 and password takes 4, and id 2 is unused, as in the MyObjectBox
     * model.
     */
    public static final io.objectbox.Property userName = new io.objectbox.Property(1, 3, java.lang.String.class, "userName");

    public static final io.objectbox.Property password = new io.objectbox.Property(2, 4, java.lang.String.class, "password");

    public static final io.objectbox.Property[] __ALL_PROPERTIES = {id, userName, password};

    public static final io.objectbox.Property __ID_PROPERTY = id;

    public static final LoginInfo_ __INSTANCE = new LoginInfo_();

    @Override
    public Class<LoginInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public io.objectbox.internal.CursorFactory<LoginInfo> getCursorFactory() {
        return LoginInfo_.__CURSOR_FACTORY;
    }

    @Override
    public final io.objectbox.internal.IdGetter<LoginInfo> getIdGetter() {
        return LoginInfo_.__ID_GETTER;
    }

    @io.objectbox.annotation.apihint.Internal
    static final class LoginInfoIdGetter implements io.objectbox.internal.IdGetter<LoginInfo> {
        @Override
        public long getId(LoginInfo object) {
            // Reads the field directly, so LoginInfo.id must stay visible to this package.
            return object.id;
        }
    }

    /**
     * Declared after __INSTANCE, so it is initialized later, but it is read only when
     * getCursorFactory runs.
     */
    public static final io.objectbox.internal.CursorFactory<LoginInfo> __CURSOR_FACTORY = new LoginInfoCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final LoginInfoIdGetter __ID_GETTER = new LoginInfoIdGetter();
}
