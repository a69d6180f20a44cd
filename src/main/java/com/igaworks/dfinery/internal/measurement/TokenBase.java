/*
 * Declares an abstract class with no members, so it holds no state.
 */
package com.igaworks.dfinery.internal.measurement;

public abstract class TokenBase {
}
