package com.seltavel.cloud.json;

import com.seltavel.cloud.serialization.FieldName;
import com.seltavel.cloud.serialization.ValueAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the cloud models to JSON and back by their fields: the key is @FieldName (else the field
 * name), the value goes through the field's @ValueAdapter, nested models and arrays recurse.
 */
public class JsonSerializer {

    /**
     * Any failure, e.g. an inaccessible field or a failing adapter, is rethrown as
     * IllegalArgumentException.
     */
    public Object toJson(Object value) {
        try {
            return write(value);
        } catch (Exception exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Object fromJson(Object json, Class<T> type) {
        try {
            // A top-level array is read with type as its element type, so the result is a type[].
            if (json instanceof JSONArray) {
                return readArray((JSONArray) json, type);
            }
            return read(json, type);
        } catch (Exception exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Superclass fields come after the subclass's; static fields such as Request's executor,
        // and synthetic ones, are skipped.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String key(Field field) {
        FieldName name = field.getAnnotation(FieldName.class);
        // Without @FieldName, renaming a field changes the JSON key on the wire.
        return name != null ? name.value() : field.getName();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object write(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        }
        Class<?> type = value.getClass();
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        // Written by name(), so renaming a constant changes the JSON.
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // Arrays are checked before objects; a byte[] without an adapter becomes an array of
        // numbers.
        if (type.isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(write(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(write(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        for (Field field : fields(type)) {
            Object fieldValue = field.get(value);
            // Null fields are omitted rather than written as null; primitives are boxed and never
            // null here.
            if (fieldValue == null) {
                continue;
            }
            ValueAdapter adapter = field.getAnnotation(ValueAdapter.class);
            if (adapter != null) {
                // A new adapter per field; every adapter needs a no-argument constructor.
                ValueAdapter.Adapter a = adapter.value().getDeclaredConstructor().newInstance();
                object.put(key(field), a.toJson(fieldValue));
            } else {
                object.put(key(field), write(fieldValue));
            }
        }
        return object;
    }

    private Object readArray(JSONArray array, Class<?> componentType) throws Exception {
        Object result = Array.newInstance(componentType, array.length());
        for (int i = 0; i < array.length(); i++) {
            Array.set(result, i, read(array.get(i), componentType));
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object read(Object json, Class<?> type) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any JSON value becomes its text, e.g. 42 reads as "42".
            return json.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Fractions truncate: 2.7 read as int gives 2; a non-number throws ClassCastException.
            return ((Number) json).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) json).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) json).doubleValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Other values parse as text: "TRUE" gives true, while "yes" and 1 give false.
            return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString());
        }
        if (type.isEnum()) {
            // Must match the constant's name exactly, else IllegalArgumentException.
            return Enum.valueOf((Class<Enum>) type, json.toString());
        }
        if (type.isArray()) {
            return readArray((JSONArray) json, type.getComponentType());
        }
        if (!(json instanceof JSONObject)) {
            throw new JSONException("Expected an object for " + type.getName());
        }
        JSONObject object = (JSONObject) json;
        Object result = instantiate(type);
        for (Field field : fields(type)) {
            String key = key(field);
            // Missing keys leave the field at its default, so absent booleans read as false and
            // objects as null.
            if (!object.has(key)) {
                continue;
            }
            Object value = object.get(key);
            ValueAdapter adapter = field.getAnnotation(ValueAdapter.class);
            if (adapter != null) {
                ValueAdapter.Adapter a = adapter.value().getDeclaredConstructor().newInstance();
                field.set(result, a.fromJson(value == JSONObject.NULL ? null : value));
            } else if (value != JSONObject.NULL || !field.getType().isPrimitive()) {
                field.set(result, read(value, field.getType()));
            }
        }
        return result;
    }

    /** Models with final fields have no empty constructor: they are allocated without one. */
    private static Object instantiate(Class<?> type) throws Exception {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException noEmptyConstructor) {
            // No constructor runs, so unfilled fields hold zero, false or null; final fields are
            // then set by reflection.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), type);
        }
    }
}
