/*
 * Declares an empty abstract class that defines no fields, methods or constructors.
 */
package com.igaworks.dfinery.internal.util2;

public abstract class UtilConfig {
}
