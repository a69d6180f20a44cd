/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package com.igaworks.dfinery.internal.adapters;

public abstract class AdapterBase {
}
