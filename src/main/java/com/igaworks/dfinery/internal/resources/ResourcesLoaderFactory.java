/*
 * Returns a new, empty Android ResourcesLoader on each call; that class exists only from API level
 * 30.
 */
package com.igaworks.dfinery.internal.resources;

import android.content.res.loader.ResourcesLoader;

public abstract class ResourcesLoaderFactory {
    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }
}
