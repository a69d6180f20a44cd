/*
 * The static prepare method has an empty body, so calling it has no effect.
 */
package com.igaworks.dfinery.internal.resources;

public abstract class ResourcesHelper {
    public static void prepare() {
    }
}
