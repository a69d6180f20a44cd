/*
 * Empty abstract class that declares no fields or methods to inherit.
 */
package com.igaworks.dfinery.internal.resources;

public abstract class ResourceBaseD {
}
