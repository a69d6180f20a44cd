package com.igaworks.dfinery.internal.fieldinfo;

import java.lang.reflect.Field;

public final class FieldInfoUtils {
    private FieldInfoUtils() {
    }

    /**
     * The value of the named field of the object, looked up in its class and then its superclasses;
     * null when no such field exists.
     */
    public static Object getFieldInfo(Object target, String fieldName) {
        if (target == null || fieldName == null) {
            return null;
        }
        // The search stops before Object. The first class declaring the name wins, so a subclass
        // field hides a same-named superclass field.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure returns null, the same as a missing field.
                return null;
            }
        }
        return null;
    }
}
