/*
 * Empty abstract class with no members, usable only as a base type.
 */
package com.igaworks.dfinery.internal.rootcheck;

public abstract class RootCheckEvent {
}
