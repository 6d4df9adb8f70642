/*
 * Supplies ObjectBox with the Strategy schema: three properties, _id as the key, the id getter and
 * the StrategyCursor factory. Queries use Strategy_.activeId or Strategy_.version as conditions,
 * and the store reaches the rest through __INSTANCE. The entity name, the database name and id 23
 * are kept both as constants and as literals in the getters, so they must change together.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Strategy". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Strategy_ implements EntityInfo<Strategy> {

    public static final Strategy_ __INSTANCE = new Strategy_();

    public static final String __DB_NAME = "Strategy";

    public static final int __ENTITY_ID = 23;

    public static final String __ENTITY_NAME = "Strategy";

    /**
     * The arguments are the position in __ALL_PROPERTIES, the property id, the type and the name;
     * the id flag and stored name follow only for the key.
     */
    public static final Property _id = new Property(0, 1, long.class, "_id", true, "_id");
    public static final Property activeId = new Property(1, 2, String.class, "activeId");
    public static final Property version = new Property(2, 3, int.class, "version");

    public static final Property[] __ALL_PROPERTIES = {
            _id,
            activeId,
            version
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
    public IdGetter<Strategy> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Strategy> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "Strategy";
    }

    @Override
    public Class<Strategy> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "Strategy";
    }

    @Override
    public int getEntityId() {
        return 23;
    }

    public static final Class<Strategy> __ENTITY_CLASS = Strategy.class;

    public static final CursorFactory<Strategy> __CURSOR_FACTORY = new StrategyCursor.Factory();

    @Internal
    static final StrategyIdGetter __ID_GETTER = new StrategyIdGetter();

    @Internal
    static final class StrategyIdGetter implements IdGetter<Strategy> {
        @Override
        public long getId(Strategy object) {
            return object._id;
        }
    }
}
