/*
 * Describes the SSO entity to ObjectBox: its property list, which property is the key, how to read
 * the key from an object, and which cursor factory reads and writes rows. Query code uses the
 * static Property fields, such as SSO_.type, as conditions, and the store reaches the rest through
 * __INSTANCE. The entity name, database name and entity id exist both as constants and as literals
 * in the getters, so a change must be made in both places.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SSO". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SSO_ implements EntityInfo<SSO> {

    /**
     * Built first during class initialisation; its methods read __ENTITY_CLASS, __CURSOR_FACTORY
     * and __ID_GETTER only when called, and by then those fields are set.
     */
    public static final SSO_ __INSTANCE = new SSO_();

    public static final String __DB_NAME = "SSO";

    public static final int __ENTITY_ID = 25;

    public static final String __ENTITY_NAME = "SSO";

    /**
     * The arguments are the position in __ALL_PROPERTIES, the property id, the Java type and the
     * name; the trailing true and name mark _id as the key and give its stored name.
     */
    public static final Property _id = new Property(0, 1, long.class, "_id", true, "_id");
    public static final Property type = new Property(1, 2, int.class, "type");
    public static final Property frequencyType = new Property(2, 3, int.class, "frequencyType");
    public static final Property interval = new Property(3, 4, long.class, "interval");

    public static final Property[] __ALL_PROPERTIES = {
            _id,
            type,
            frequencyType,
            interval
    };

    public static final Property __ID_PROPERTY = _id;

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SSO> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SSO> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "SSO";
    }

    @Override
    public Class<SSO> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "SSO";
    }

    @Override
    public int getEntityId() {
        return 25;
    }

    public static final Class<SSO> __ENTITY_CLASS = SSO.class;

    public static final CursorFactory<SSO> __CURSOR_FACTORY = new SSOCursor.Factory();

    @Internal
    static final SSOIdGetter __ID_GETTER = new SSOIdGetter();

    @Internal
    static final class SSOIdGetter implements IdGetter<SSO> {
        @Override
        public long getId(SSO object) {
            return object._id;
        }
    }
}
