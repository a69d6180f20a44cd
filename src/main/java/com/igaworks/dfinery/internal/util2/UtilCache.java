/*
 * Declares an empty abstract class with no members, usable only through a subclass.
 */
package com.igaworks.dfinery.internal.util2;

public abstract class UtilCache {

}
