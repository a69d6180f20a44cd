/*
 * Declares an empty abstract class with no members, meant to be extended.
 */
package com.igaworks.dfinery.internal.support2;

public abstract class SupportBase {

}
