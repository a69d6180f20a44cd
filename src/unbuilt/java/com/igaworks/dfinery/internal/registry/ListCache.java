/*
 * Caches lists of classes per triple of data, resource and transcode classes in a synchronized
 * ArrayMap, returning null for a triple never put.
 */
package com.igaworks.dfinery.internal.registry;

import androidx.collection.ArrayMap;

import com.igaworks.dfinery.internal.key.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache {
    public final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap();
    public final AtomicReference<MultiClassKey> keyRef = new AtomicReference();

    public List<Class<?>> get(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // getAndSet(null) gives the shared lookup key to one caller at a time; a concurrent caller
        // finds null and allocates its own key.
        MultiClassKey key = this.keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }
        List<Class<?>> result;
        synchronized (this.cache) {
            result = this.cache.get(key);
        }
        // Handed back only after the lookup, because this caller mutated it for its query.
        this.keyRef.set(key);
        return result;
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, List<Class<?>> list) {
        synchronized (this.cache) {
            // Always a new key, since a stored map key must never be the shared one that get later
            // mutates.
            this.cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), list);
        }
    }
}
