/*
 * Builds the ObjectBox store setup for eight entities. builder() creates a BoxStoreBuilder from
 * the byte model that getModel produces and registers each entity's EntityInfo instance. The model
 * gives every entity and property a numeric id with a paired long, and those ids must agree with
 * the _ classes, because cursors write values under the property ids those classes hold.
 */
package com.dravevo.redcore.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Returns the builder without building the store, so the caller can still change settings
     * before building.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // One call per entity in the model; an entity whose EntityInfo is not registered here
        // cannot be mapped by the store.
        builder.entity(Company_.__INSTANCE);
        builder.entity(DataAware_.__INSTANCE);
        builder.entity(LoginInfo_.__INSTANCE);
        builder.entity(SSO_.__INSTANCE);
        builder.entity(Strategy_.__INSTANCE);
        builder.entity(SWAData_.__INSTANCE);
        builder.entity(Token_.__INSTANCE);
        builder.entity(User_.__INSTANCE);
        return builder;
    }

    /**
     * Declares the schema with ModelBuilder and returns its serialized bytes.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // 26 is the highest entity id used below (DataAware); the others are 17, 18 and 21 to 25.
        modelBuilder.lastEntityId(26, 4288334063003873900L);
        // The only index below has id 2, so index ids up to 5 count as already used.
        modelBuilder.lastIndexId(5, 7131230908228381241L);
        // No entity declares a relation, so both values are 0.
        modelBuilder.lastRelationId(0, 0L);

        // Company
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Company");
        // Company's property ids run from 1 to 7, matching lastPropertyId 7.
        entityBuilder.id(22, 7151424426106614003L).lastPropertyId(7, 5832439224961540053L);
        entityBuilder.flags(1);
        entityBuilder.property("_id", 6).id(1, 4784847674484561953L).flags(5); //id|not-null
        entityBuilder.property("companyId", 9).id(2, 6069501256740646217L);
        entityBuilder.property("companyName", 9).id(3, 2507310964602794998L);
        entityBuilder.property("isPrivateDevelopment", 5).id(4, 5396856750319685088L).flags(4); //not-null
        entityBuilder.property("edition", 5).id(5, 360247442854005614L).flags(4); //not-null
        entityBuilder.property("domainName", 9).id(6, 4099709322333938730L);
        entityBuilder.property("managerServer", 9).id(7, 5832439224961540053L);
        entityBuilder.entityDone();

        // DataAware
        ModelBuilder.EntityBuilder entityBuilder2 = modelBuilder.entity("DataAware");
        // Matches DataAware_: entity id 26 and property ids 1 to 3. The type codes match that
        // class's Java types: 6 for the long _id, 1 for the boolean enabled and 9 for logService,
        // which is stored as a String through its converter.
        entityBuilder2.id(26, 4288334063003873900L).lastPropertyId(3, 7701895834806018541L);
        entityBuilder2.flags(1);
        entityBuilder2.property("_id", 6).id(1, 6801611798428948330L).flags(5); //id|not-null
        entityBuilder2.property("enabled", 1).id(2, 747335087125468979L).flags(4); //not-null
        entityBuilder2.property("logService", 9).id(3, 7701895834806018541L);
        entityBuilder2.entityDone();

        // LoginInfo
        ModelBuilder.EntityBuilder entityBuilder3 = modelBuilder.entity("LoginInfo");
        // Matches LoginInfo_: entity id 17, with userName at 3 and password at 4. Id 2 is absent
        // but lastPropertyId stays 4, so ids are not reused.
        entityBuilder3.id(17, 2021529562321367150L).lastPropertyId(4, 5085722747067694840L);
        entityBuilder3.flags(1);
        entityBuilder3.property("id", 6).id(1, 657796395106811289L).flags(5); //id|not-null
        entityBuilder3.property("userName", 9).id(3, 1977761346364119428L);
        entityBuilder3.property("password", 9).id(4, 5085722747067694840L);
        entityBuilder3.entityDone();

        // SSO
        ModelBuilder.EntityBuilder entityBuilder4 = modelBuilder.entity("SSO");
        entityBuilder4.id(25, 802287943488734571L).lastPropertyId(4, 2600510462579282548L);
        entityBuilder4.flags(1);
        entityBuilder4.property("_id", 6).id(1, 9205453682487821103L).flags(5); //id|not-null
        entityBuilder4.property("type", 5).id(2, 8342201108765475695L).flags(4); //not-null
        entityBuilder4.property("frequencyType", 5).id(3, 4301230412302853479L).flags(4); //not-null
        // interval uses type 6, the same code as the long _id.
        entityBuilder4.property("interval", 6).id(4, 2600510462579282548L).flags(4); //not-null
        entityBuilder4.entityDone();

        // Strategy
        ModelBuilder.EntityBuilder entityBuilder5 = modelBuilder.entity("Strategy");
        entityBuilder5.id(23, 8583042069999330075L).lastPropertyId(3, 6230310562507177109L);
        entityBuilder5.flags(1);
        entityBuilder5.property("_id", 6).id(1, 2304675367537722415L).flags(5); //id|not-null
        // activeId uses type 9, the code the String properties in DataAware_ and LoginInfo_ use.
        entityBuilder5.property("activeId", 9).id(2, 4958815573209285764L);
        entityBuilder5.property("version", 5).id(3, 6230310562507177109L).flags(4); //not-null
        entityBuilder5.entityDone();

        // SWAData
        ModelBuilder.EntityBuilder entityBuilder6 = modelBuilder.entity("SWAData");
        // lastPropertyId is 10 although the highest id listed is 9, and ids 8 and 9 appear before
        // 3, so the ids do not follow declaration order.
        entityBuilder6.id(18, 3991677290981066532L).lastPropertyId(10, 6573119887224256945L);
        entityBuilder6.flags(1);
        entityBuilder6.property("id", 6).id(1, 8416997497601693864L).flags(5); //id|not-null
        // url is the only property here with an index id.
        entityBuilder6.property("url", 9).id(2, 6447480229936280584L).flags(8).indexId(2, 8689925735117774907L);
        entityBuilder6.property("type", 5).id(8, 2403542375784352928L).flags(4); //not-null
        entityBuilder6.property("loginType", 5).id(9, 2911376932554984583L).flags(4); //not-null
        entityBuilder6.property("userNameXPath", 9).id(3, 8912433065722868499L);
        entityBuilder6.property("passwordXPath", 9).id(4, 3833065856899578148L);
        entityBuilder6.property("loginButtonXPath", 9).id(5, 2235287602439872709L);
        entityBuilder6.property("userName", 9).id(6, 6759928384002737165L);
        entityBuilder6.property("password", 9).id(7, 2867006256403569843L);
        entityBuilder6.entityDone();

        // Token
        ModelBuilder.EntityBuilder entityBuilder7 = modelBuilder.entity("Token");
        entityBuilder7.id(21, 7275265578538013502L).lastPropertyId(4, 8946572957583773775L);
        entityBuilder7.flags(1);
        entityBuilder7.property("_id", 6).id(1, 115894893447554481L).flags(5); //id|not-null
        entityBuilder7.property("accessToken", 9).id(2, 2689263411897595198L);
        entityBuilder7.property("refreshToken", 9).id(3, 5757811361947574700L);
        // expiryDate uses type 6, the same code as the long ids.
        entityBuilder7.property("expiryDate", 6).id(4, 8946572957583773775L).flags(4); //not-null
        entityBuilder7.entityDone();

        // User
        ModelBuilder.EntityBuilder entityBuilder8 = modelBuilder.entity("User");
        // User's properties use ids 1 to 16 in order, matching lastPropertyId 16.
        entityBuilder8.id(24, 1813423039491664464L).lastPropertyId(16, 6805829728452888757L);
        entityBuilder8.flags(1);
        entityBuilder8.property("_id", 6).id(1, 2461009568282586117L).flags(5); //id|not-null
        entityBuilder8.property("userID", 9).id(2, 2593550415491580007L);
        entityBuilder8.property("userDepartmentId", 9).id(3, 4319031432013130685L);
        entityBuilder8.property("userName", 9).id(4, 2070792450821112572L);
        entityBuilder8.property("userEmail", 9).id(5, 3734334989501170229L);
        entityBuilder8.property("userPhoneNum", 9).id(6, 5543140718315662335L);
        entityBuilder8.property("source", 5).id(7, 8421327647687619253L).flags(4); //not-null
        entityBuilder8.property("userLoginName", 9).id(8, 897169295473455952L);
        entityBuilder8.property("userJob", 9).id(9, 266954177621696873L);
        entityBuilder8.property("userAvatar", 9).id(10, 2377930782316648347L);
        entityBuilder8.property("employeeNo", 9).id(11, 2774251789506694984L);
        entityBuilder8.property("personLevel", 9).id(12, 2877735015324421135L);
        entityBuilder8.property("locality", 9).id(13, 7428066846935021834L);
        entityBuilder8.property("telephone", 9).id(14, 4598331386505130617L);
        entityBuilder8.property("lastLoginTime", 9).id(15, 3627727271408992839L);
        entityBuilder8.property("lastUpdate", 9).id(16, 6805829728452888757L);
        entityBuilder8.entityDone();

        // These bytes are what builder passes to the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
