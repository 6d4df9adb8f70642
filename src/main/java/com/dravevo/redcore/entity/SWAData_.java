/*
 * Gives ObjectBox the schema of SWAData: nine properties in field order, id as the key, an id
 * getter and the SWADataCursor factory used for rows. Query code uses the static Property fields,
 * such as SWAData_.url, to build conditions on the indexed address column. getEntityName,
 * getDbName and getEntityId repeat the constants as literals, so the two must change together.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SWAData". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SWAData_ implements EntityInfo<SWAData> {

    /**
     * Built first during class initialisation; its methods read __ENTITY_CLASS, __CURSOR_FACTORY
     * and __ID_GETTER only when called, after all static fields are set.
     */
    public static final SWAData_ __INSTANCE = new SWAData_();

    public static final String __DB_NAME = "SWAData";

    public static final int __ENTITY_ID = 18;

    public static final String __ENTITY_NAME = "SWAData";

    public static final Property id = new Property(0, 1, long.class, "id", true, "id");
    public static final Property url = new Property(1, 2, String.class, "url");
    /**
     * The second argument is the property id, which is separate from position. type and loginType
     * sit at positions 2 and 3 but carry ids 8 and 9, while the XPath and credential fields have
     * ids 3 to 7.
     */
    public static final Property type = new Property(2, 8, int.class, "type");
    public static final Property loginType = new Property(3, 9, int.class, "loginType");
    public static final Property userNameXPath = new Property(4, 3, String.class, "userNameXPath");
    public static final Property passwordXPath = new Property(5, 4, String.class, "passwordXPath");
    public static final Property loginButtonXPath = new Property(6, 5, String.class, "loginButtonXPath");
    public static final Property userName = new Property(7, 6, String.class, "userName");
    public static final Property password = new Property(8, 7, String.class, "password");

    public static final Property[] __ALL_PROPERTIES = {
            id,
            url,
            type,
            loginType,
            userNameXPath,
            passwordXPath,
            loginButtonXPath,
            userName,
            password
    };

    public static final Property __ID_PROPERTY = id;

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SWAData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SWAData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "SWAData";
    }

    @Override
    public Class<SWAData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "SWAData";
    }

    @Override
    public int getEntityId() {
        return 18;
    }

    public static final Class<SWAData> __ENTITY_CLASS = SWAData.class;

    public static final CursorFactory<SWAData> __CURSOR_FACTORY = new SWADataCursor.Factory();

    @Internal
    static final SWADataIdGetter __ID_GETTER = new SWADataIdGetter();

    @Internal
    static final class SWADataIdGetter implements IdGetter<SWAData> {
        /**
         * Returns the stored key; 0 means the object has not been put yet.
         */
        @Override
        public long getId(SWAData object) {
            return object.id;
        }
    }
}
