/*
 * Describes the DataAware entity to ObjectBox: its names, entity id, three properties, id
 * property, cursor factory and id getter. MyObjectBox registers __INSTANCE with the store builder,
 * and the library reads these getters to map DataAware objects to stored records. Every id here
 * must agree with the model that MyObjectBox builds.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;

public final class DataAware_ implements EntityInfo<DataAware> {

    public static final String __ENTITY_NAME = "DataAware";

    public static final Class<DataAware> __ENTITY_CLASS = DataAware.class;

    public static final String __DB_NAME = "DataAware";

    /**
     * Same value as the DataAware entity id and the lastEntityId in the MyObjectBox model.
     */
    public static final int __ENTITY_ID = 26;

    /**
     * The first number is the position in __ALL_PROPERTIES and the second is the property id in
     * the model; true marks _id as the id property.
     */
    public static final io.objectbox.Property _id = new io.objectbox.Property(0, 1, long.class, "_id", true, "_id");

    public static final io.objectbox.Property enabled = new io.objectbox.Property(1, 2, boolean.class, "enabled");

    /**
     * logService is stored as a String, and DataAware.LogServiceConverter converts between that
     * String and DataAware.LogService.
     */
    public static final io.objectbox.Property logService = new io.objectbox.Property(2, 3, java.lang.String.class, "logService", false, "logService", DataAware.LogServiceConverter.class, DataAware.LogService.class);

    public static final io.objectbox.Property[] __ALL_PROPERTIES = {_id, enabled, logService};

    public static final io.objectbox.Property __ID_PROPERTY = _id;

    public static final DataAware_ __INSTANCE = new DataAware_();

    @Override
    public Class<DataAware> getEntityClass() {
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
    public io.objectbox.internal.CursorFactory<DataAware> getCursorFactory() {
        return DataAware_.__CURSOR_FACTORY;
    }

    @Override
    public final io.objectbox.internal.IdGetter<DataAware> getIdGetter() {
        return DataAware_.__ID_GETTER;
    }

    @io.objectbox.annotation.apihint.Internal
    static final class DataAwareIdGetter implements io.objectbox.internal.IdGetter<DataAware> {
        @Override
        public long getId(DataAware object) {
            // Reads the field directly, so DataAware._id must stay visible to this package.
            return object._id;
        }
    }

    /**
     * Declared after __INSTANCE, so it is initialized later, but the getters read it only when
     * called.
     */
    public static final io.objectbox.internal.CursorFactory<DataAware> __CURSOR_FACTORY = new DataAwareCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final DataAwareIdGetter __ID_GETTER = new DataAwareIdGetter();
}
