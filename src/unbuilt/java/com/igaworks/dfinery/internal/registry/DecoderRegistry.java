/*
 * Maps data classes to Decoder instances in a list that is searched in registration order.
 */
package com.igaworks.dfinery.internal.registry;

import com.igaworks.dfinery.internal.load.Decoder;

import java.util.ArrayList;
import java.util.List;

public class DecoderRegistry {
    public final List<Entry<?>> entries = new ArrayList();

    public static final class Entry<T> {
        public final Decoder decoder;
        public final Class<T> dataClass;

        public Entry(Class<T> cls, Decoder decoder) {
            this.dataClass = cls;
            this.decoder = decoder;
        }

        public boolean matches(Class<?> cls) {
            return this.dataClass.isAssignableFrom(cls);
        }
    }

    public synchronized <T> void register(Class<T> cls, Decoder decoder) {
        this.entries.add(new Entry(cls, decoder));
    }

    /**
     * Returns the decoder of the first entry whose class is the requested class or a supertype of
     * it, or null when none matches; after registering Object and then String, a String lookup
     * returns the Object decoder.
     */
    public synchronized <T> Decoder get(Class<T> cls) {
        for (Entry<?> entry : this.entries) {
            if (entry.matches(cls)) {
                return entry.decoder;
            }
        }
        return null;
    }
}
