/*
 * Empty abstract class with no members, so it adds no behavior.
 */
package com.igaworks.dfinery.internal.spare;

public abstract class SpareAlpha {
}
