/*
 * Declares an empty abstract class that defines no members and cannot be instantiated directly.
 */
package com.igaworks.dfinery.internal.util2;

public abstract class UtilBase {

}
