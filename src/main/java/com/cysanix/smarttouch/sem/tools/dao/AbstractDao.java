package com.cysanix.smarttouch.sem.tools.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kr.co.cymetor.utils.LOG;

/**
 * Base of the SmartTouch data objects (protocol headers and bodies, card and applet data).
 */
public abstract class AbstractDao {

    /** Writes the object's fields, its own and its superclasses', to the log. */
    public void dump(Object o) {
        // Takes the object to print as an argument rather than using this instance.
        LOG.info("== %s", o.getClass().getName());
        // Stops before AbstractDao and Object, so only the data classes' own fields are printed.
        for (Class<?> c = o.getClass(); c != null && c != AbstractDao.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields belong to no instance and are skipped.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // Needed to read private fields.
                f.setAccessible(true);
                try {
                    LOG.info("++ %s : [%s]", f.getName(), f.get(o));
                } catch (IllegalAccessException e) {
                    LOG.error(e);
                }
            }
        }
    }
}
