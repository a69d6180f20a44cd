/*
 * Declares an empty abstract class that has no members and is usable only through subclasses.
 */
package com.igaworks.dfinery.internal.core;

public abstract class CoreConfig {
}
