/*
 * Declares an empty abstract class with no members, meant to be extended.
 */
package com.igaworks.dfinery.internal.util2;

public abstract class UtilFactory {

}
