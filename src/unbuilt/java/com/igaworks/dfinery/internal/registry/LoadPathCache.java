/*
 * Caches LoadPath objects per triple of data, resource and transcode classes in a synchronized
 * ArrayMap. One MultiClassKey is reused for lookups through an AtomicReference, while put stores
 * its own new key.
 */
package com.igaworks.dfinery.internal.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.igaworks.dfinery.internal.key.MultiClassKey;
import com.igaworks.dfinery.internal.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    /**
     * Sentinel that put stores in place of a null path, so get can tell a pair cached as having no
     * path (EMPTY_PATH) from one never cached (null).
     */
    public static final LoadPath EMPTY_PATH = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap();
    public final AtomicReference<MultiClassKey> reusableKey = new AtomicReference();

    public final MultiClassKey takeKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // getAndSet(null) gives the shared key to one caller at a time; a concurrent caller finds
        // null and allocates its own.
        MultiClassKey key = this.reusableKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    /**
     * Tests for the sentinel through equals, so callers can tell a cached no-path result from a
     * real path.
     */
    public boolean isEmptyPath(LoadPath<?, ?, ?> loadPath) {
        return EMPTY_PATH.equals(loadPath);
    }

    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> loadPath;
        MultiClassKey key = takeKey(dataClass, resourceClass, transcodeClass);
        synchronized (this.cache) {
            loadPath = (LoadPath<Data, TResource, Transcode>) this.cache.get(key);
        }
        // Returned for reuse only after the lookup, because this caller mutated it for its query.
        this.reusableKey.set(key);
        return loadPath;
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, LoadPath<?, ?, ?> loadPath) {
        synchronized (this.cache) {
            ArrayMap arrayMap = this.cache;
            // A new key each time, since a stored map key must never be the shared one that
            // takeKey later mutates.
            MultiClassKey key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
            if (loadPath == null) {
                loadPath = EMPTY_PATH;
            }
            arrayMap.put(key, loadPath);
        }
    }
}
