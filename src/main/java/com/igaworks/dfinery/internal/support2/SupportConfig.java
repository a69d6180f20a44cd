/*
 * Declares an empty abstract class that defines no fields or methods of its own.
 */
package com.igaworks.dfinery.internal.support2;

public abstract class SupportConfig {
}
