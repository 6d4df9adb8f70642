/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the data model (entities, their properties and the ids/uids the generated MyObjectBox
 * gives them) and writes it as bytes for {@link BoxStoreBuilder}. The store reads the bytes back
 * to check that every registered entity's generated meta data matches the model.
 */
public class ModelBuilder {
    /**
     * Records the model that the generated code declares through chained calls: entity, then its
     * properties, then entityDone, one entity at a time. build writes the model in a plain
     * DataOutputStream layout, and read in this same class walks it back in the same field order,
     * keeping only entity ids and property ids by name. A change to one layout needs the same
     * change in the other. The ObjectBox library builds the model as a FlatBuffers buffer instead.
     */
    private final List<EntityBuilder> entities = new ArrayList<>();
    private EntityBuilder current;
    private int lastEntityId;
    private long lastEntityUid;
    private int lastIndexId;
    private long lastIndexUid;
    private int lastRelationId;
    private long lastRelationUid;

    public ModelBuilder lastEntityId(int id, long uid) {
        lastEntityId = id;
        lastEntityUid = uid;
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        lastIndexId = id;
        lastIndexUid = uid;
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        lastRelationId = id;
        lastRelationUid = uid;
        return this;
    }

    public EntityBuilder entity(String name) {
        if (current != null) {
            throw new IllegalStateException("Entity " + current.name + " was not finished with entityDone()");
        }
        current = new EntityBuilder(name);
        return current;
    }

    public byte[] build() {
        if (current != null) {
            throw new IllegalStateException("Entity " + current.name + " was not finished with entityDone()");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(lastEntityId);
            out.writeLong(lastEntityUid);
            out.writeInt(lastIndexId);
            out.writeLong(lastIndexUid);
            out.writeInt(lastRelationId);
            out.writeLong(lastRelationUid);
            out.writeInt(entities.size());
            for (EntityBuilder e : entities) {
                out.writeUTF(e.name);
                out.writeInt(e.id);
                out.writeLong(e.uid);
                out.writeInt(e.lastPropertyId);
                out.writeLong(e.lastPropertyUid);
                out.writeInt(e.flags);
                out.writeInt(e.properties.size());
                for (PropertyBuilder p : e.properties) {
                    out.writeUTF(p.name);
                    out.writeInt(p.type);
                    out.writeInt(p.id);
                    out.writeLong(p.uid);
                    out.writeInt(p.flags);
                    out.writeInt(p.indexId);
                    out.writeLong(p.indexUid);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Entity id and property ids (by property name) of one entity, read back from the bytes. */
    static final class ModelEntity {
        final int id;
        final Map<String, Integer> propertyIds = new LinkedHashMap<>();

        ModelEntity(int id) {
            this.id = id;
        }
    }

    /** Reads bytes written by {@link #build()}, by entity name. */
    static Map<String, ModelEntity> read(byte[] model) {
        Map<String, ModelEntity> entities = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(model))) {
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            int entityCount = in.readInt();
            for (int i = 0; i < entityCount; i++) {
                String name = in.readUTF();
                ModelEntity entity = new ModelEntity(in.readInt());
                in.readLong();
                in.readInt();
                in.readLong();
                in.readInt();
                int propertyCount = in.readInt();
                for (int j = 0; j < propertyCount; j++) {
                    String propertyName = in.readUTF();
                    in.readInt();
                    entity.propertyIds.put(propertyName, in.readInt());
                    in.readLong();
                    in.readInt();
                    in.readInt();
                    in.readLong();
                }
                entities.put(name, entity);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a model written by ModelBuilder", e);
        }
        return entities;
    }

    public class EntityBuilder {
        final String name;
        final List<PropertyBuilder> properties = new ArrayList<>();
        int id;
        long uid;
        int lastPropertyId;
        long lastPropertyUid;
        int flags;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            lastPropertyId = id;
            lastPropertyUid = uid;
            return this;
        }

        public EntityBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder(name, type);
            properties.add(property);
            return property;
        }

        public ModelBuilder entityDone() {
            if (current != this) {
                throw new IllegalStateException("Entity " + name + " is not the one being built");
            }
            entities.add(this);
            current = null;
            return ModelBuilder.this;
        }
    }

    public static class PropertyBuilder {
        final String name;
        final int type;
        int id;
        long uid;
        int flags;
        int indexId;
        long indexUid;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            indexId = id;
            indexUid = uid;
            return this;
        }
    }
}
