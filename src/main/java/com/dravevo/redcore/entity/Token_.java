/*
 * Describes the Token entity to ObjectBox: an _id key plus accessToken, refreshToken and
 * expiryDate, an id getter and the TokenCursor factory. Code that queries tokens uses these
 * Property constants, for example Token_.expiryDate in a range condition. ObjectBox reaches the
 * metadata through __INSTANCE. getEntityName, getDbName and getEntityId return literals that must
 * match __ENTITY_NAME, __DB_NAME and __ENTITY_ID.
 */
package com.dravevo.redcore.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Token". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Token_ implements EntityInfo<Token> {

    /**
     * Created first during class initialisation; its methods read __ENTITY_CLASS, __CURSOR_FACTORY
     * and __ID_GETTER only when called, and by then they are set.
     */
    public static final Token_ __INSTANCE = new Token_();

    public static final String __DB_NAME = "Token";

    public static final int __ENTITY_ID = 21;

    public static final String __ENTITY_NAME = "Token";

    public static final Property _id = new Property(0, 1, long.class, "_id", true, "_id");
    public static final Property accessToken = new Property(1, 2, String.class, "accessToken");
    public static final Property refreshToken = new Property(2, 3, String.class, "refreshToken");
    /**
     * expiryDate is held as a long. Here property ids 1 to 4 follow the field order.
     */
    public static final Property expiryDate = new Property(3, 4, long.class, "expiryDate");

    public static final Property[] __ALL_PROPERTIES = {
            _id,
            accessToken,
            refreshToken,
            expiryDate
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
    public IdGetter<Token> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Token> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "Token";
    }

    @Override
    public Class<Token> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "Token";
    }

    @Override
    public int getEntityId() {
        return 21;
    }

    public static final Class<Token> __ENTITY_CLASS = Token.class;

    public static final CursorFactory<Token> __CURSOR_FACTORY = new TokenCursor.Factory();

    @Internal
    static final TokenIdGetter __ID_GETTER = new TokenIdGetter();

    @Internal
    static final class TokenIdGetter implements IdGetter<Token> {
        /**
         * Returns _id; 0 marks a token that has never been put.
         */
        @Override
        public long getId(Token object) {
            return object._id;
        }
    }
}
