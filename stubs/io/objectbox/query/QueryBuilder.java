/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects conditions on properties of one entity; all of them must hold. A property's value is
 * read from the entity's Java field named {@link Property#name} (through its converter, if any).
 * String conditions ignore case, as ObjectBox 1.x does by default.
 */
public class QueryBuilder<T> {
    private final Box<T> box;
    private final Class<T> entityClass;
    private final List<Condition> conditions = new ArrayList<>();

    @Internal
    public QueryBuilder(Box<T> box, Class<T> entityClass) {
        this.box = box;
        this.entityClass = entityClass;
    }

    public QueryBuilder<T> equal(Property property, String value) {
        conditions.add(new Condition(entityClass, stringProperty(property), value, false));
        return this;
    }

    public QueryBuilder<T> startsWith(Property property, String value) {
        conditions.add(new Condition(entityClass, stringProperty(property), value, true));
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new ArrayList<>(conditions));
    }

    private Property stringProperty(Property property) {
        if (property.type != String.class) {
            throw new IllegalArgumentException(property + " is not a String property");
        }
        return property;
    }

    /** One string condition: equal to, or starting with, the given value. */
    static final class Condition {
        private final Field field;
        private final PropertyConverter<Object, Object> converter;
        private final String value;
        private final boolean prefix;

        @SuppressWarnings("unchecked")
        Condition(Class<?> entityClass, Property property, String value, boolean prefix) {
            this.field = findField(entityClass, property.name);
            try {
                converter = property.converterClass != null
                        ? (PropertyConverter<Object, Object>) property.converterClass.getDeclaredConstructor().newInstance()
                        : null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the converter of " + property, e);
            }
            this.value = value;
            this.prefix = prefix;
        }

        /**
         * This stub reads the entity's Java field by reflection and converts it here, while real
         * ObjectBox compares the stored values inside its database.
         */
        boolean matches(Object entity) {
            Object stored;
            try {
                stored = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (stored != null && converter != null) {
                stored = converter.convertToDatabaseValue(stored);
            }
            if (stored == null || value == null) {
                return false;
            }
            String s = (String) stored;
            return prefix ? s.regionMatches(true, 0, value, 0, value.length()) : s.equalsIgnoreCase(value);
        }
    }

    private static Field findField(Class<?> entityClass, String name) {
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + entityClass.getName());
    }
}
