/*
 * Empty abstract base with no members, so there is nothing to inherit or call.
 */
package com.igaworks.dfinery.internal.inputmethod;

public abstract class InputBase {
}
