package com.igaworks.dfinery.internal.antivirus;

import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;

/**
 * Turns a client key into the package name the engines are told about. An app client (type 1, 3)
 * is keyed by its package name; a web client (type 2) by its session key, whose record channel holds
 * colon-separated package names (the first one is the client's).
 */
public final class PackageNameResolver {
    private PackageNameResolver() {
    }

    public static String resolve(String key, int type) {
        if (type == 2 && key != null) {
            CacheEntry entry = BindingManager.getInstance().getCacheEntry(key);
            if (entry != null && entry.record != null) {
                String channel = entry.record.getChannel();
                if (channel != null && !channel.isEmpty()) {
                    return channel.split(":")[0];
                }
            }
        }
        return normalize(key);
    }

    public static String resolve(String key) {
        return resolve(key, 1);
    }

    public static String toClient(String key, int type) {
        return resolve(key, type);
    }

    /** A semicolon-separated package list names its requestor first. */
    public static String normalize(String name) {
        if (name == null) return "";
        int i = name.indexOf(';');
        return i < 0 ? name : name.substring(0, i);
    }
}
