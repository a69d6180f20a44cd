/*
 * Maps source classes to Transcoder instances in a list searched in registration order.
 */
package com.igaworks.dfinery.internal.registry;

import com.igaworks.dfinery.internal.load.Transcoder;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    public final List<Entry<?>> transcoders = new ArrayList();

    public static final class Entry<Z> {
        public final Class<Z> fromClass;
        public final Transcoder transcoder;

        public Entry(Class<Z> cls, Transcoder transcoder) {
            this.fromClass = cls;
            this.transcoder = transcoder;
        }

        public boolean matches(Class<?> cls) {
            return this.fromClass.isAssignableFrom(cls);
        }
    }

    public synchronized <Z> void register(Class<Z> cls, Transcoder transcoder) {
        this.transcoders.add(new Entry(cls, transcoder));
    }

    /**
     * Returns the transcoder of the first entry whose class is the requested class or a supertype,
     * or null when none matches; registering Object first makes it win for every lookup.
     */
    public synchronized <Z> Transcoder get(Class<Z> cls) {
        int size = this.transcoders.size();
        for (int i = 0; i < size; i++) {
            Entry<?> entry = this.transcoders.get(i);
            if (entry.matches(cls)) {
                return entry.transcoder;
            }
        }
        return null;
    }
}
