/*
 * Builds a DelegateLastClassLoader over the given dex path, which resolves classes from that path
 * before asking the parent loader.
 */
package com.igaworks.dfinery.internal.classloading;

import androidx.annotation.NonNull;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderFactory {
    public static DelegateLastClassLoader createClassLoader(
            @NonNull String dexPath, @NonNull ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
