/*
 * Declares an abstract class with no members, so it carries no behavior.
 */
package com.igaworks.dfinery.internal.reflect;

public abstract class ReflectionHelper {
}
