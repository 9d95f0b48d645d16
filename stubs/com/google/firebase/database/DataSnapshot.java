/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): a place's value at one moment.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A Map for an object, a Long for a whole number, a Double, Boolean or String; null where nothing is. */
    public Object getValue() {
        return value;
    }

    /** The object's public fields set from the keys of the same name, numbers converted; other keys are ignored. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            for (Field field : valueType.getFields()) {
                Object fieldValue = map.get(field.getName());
                if (fieldValue != null && !Modifier.isStatic(field.getModifiers())) {
                    field.set(object, convert(fieldValue, field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot read " + value + " as " + valueType.getName(), e);
        }
    }

    /** The children, in the query's order (by key where it names none). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        return type == String.class ? number.toString() : value;
    }
}
