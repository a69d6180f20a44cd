/*
 * An abstract class with no members; it carries no state or behavior.
 */
package com.igaworks.dfinery.internal.engine;

public abstract class PlaceholderTypeEngineE {
}
