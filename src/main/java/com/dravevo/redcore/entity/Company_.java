/*
 * Describes the Company entity to ObjectBox: its names, entity id, the seven stored properties
 * with their ordinals and ids, how to read an entity's id, and which factory builds cursors. The
 * EntityInfo getters return the static fields declared here. CompanyCursor reads __INSTANCE,
 * __ID_GETTER and each property's id when writing entities.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox entity info and properties of Company. Can be used in query conditions.
 */
public final class Company_ implements EntityInfo<Company> {

    public static final String __DB_NAME = "Company";

    /**
     * Entity id that getEntityId also returns as a literal; the two must stay equal.
     */
    public static final int __ENTITY_ID = 22;

    public static final String __ENTITY_NAME = "Company";

    public static final Class<Company> __ENTITY_CLASS = Company.class;

    /**
     * Shared factory object; getCursorFactory returns this same instance.
     */
    public static final CursorFactory<Company> __CURSOR_FACTORY = new CompanyCursor.Factory();

    @Internal
    static final CompanyIdGetter __ID_GETTER = new CompanyIdGetter();

    /**
     * The first argument equals the property's position in __ALL_PROPERTIES, 0 to 6. _id is the
     * only property marked as the id.
     */
    public static final Property _id = new Property(0, 1, long.class, "_id", true, "_id");

    public static final Property companyId = new Property(1, 2, String.class, "companyId");

    public static final Property companyName = new Property(2, 3, String.class, "companyName");

    public static final Property isPrivateDevelopment = new Property(3, 4, int.class, "isPrivateDevelopment");

    public static final Property edition = new Property(4, 5, int.class, "edition");

    public static final Property domainName = new Property(5, 6, String.class, "domainName");

    public static final Property managerServer = new Property(6, 7, String.class, "managerServer");

    /**
     * The order follows each property's first constructor argument.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
        _id,
        companyId,
        companyName,
        isPrivateDevelopment,
        edition,
        domainName,
        managerServer
    };

    public static final Property __ID_PROPERTY = _id;
    
    public static final Company_ __INSTANCE = new Company_();

    /**
     * Reads _id directly; CompanyCursor.getId delegates here.
     */
    @Internal
    static final class CompanyIdGetter implements IdGetter<Company> {
        @Override
        public long getId(Company object) {
            return object._id;
        }
    }
    
    @Override
    public Class<Company> getEntityClass() {
        return Company.class;
    }
    
    @Override
    public int getEntityId() {
        return 22;
    }

    @Override
    public String getEntityName() {
        return "Company";
    }

    @Override
    public String getDbName() {
        return "Company";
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
    public IdGetter<Company> getIdGetter() {
        return __ID_GETTER;
    }
    
    @Override
    public CursorFactory<Company> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
    
}
