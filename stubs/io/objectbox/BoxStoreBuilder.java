/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a {@link BoxStore} from the model bytes of MyObjectBox and the generated meta data of each
 * entity. The store lives in memory for the life of the process; nothing is written to the base
 * directory.
 */
public class BoxStoreBuilder {
    private final byte[] model;
    private final List<EntityInfo<?>> entities = new ArrayList<>();
    private File baseDirectory;

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
        return this;
    }

    public BoxStoreBuilder baseDirectory(File baseDirectory) {
        this.baseDirectory = baseDirectory;
        return this;
    }

    /** Checks every registered entity against the model, then opens the store. */
    public BoxStore build() {
        Map<String, ModelBuilder.ModelEntity> modelEntities = ModelBuilder.read(model);
        for (EntityInfo<?> info : entities) {
            ModelBuilder.ModelEntity modelEntity = modelEntities.get(info.getDbName());
            if (modelEntity == null) {
                throw new IllegalStateException("Entity " + info.getDbName() + " is not in the model");
            }
            if (modelEntity.id != info.getEntityId()) {
                throw new IllegalStateException("Entity " + info.getDbName() + " has id " + info.getEntityId()
                        + ", the model says " + modelEntity.id);
            }
            for (Property property : info.getAllProperties()) {
                Integer id = modelEntity.propertyIds.get(property.dbName);
                if (id == null || id != property.id) {
                    throw new IllegalStateException("Property " + info.getDbName() + "." + property.dbName
                            + " has id " + property.id + ", the model says " + id);
                }
            }
        }
        return new BoxStore(entities);
    }
}
