/*
 * Abstract class with no members; it can only serve as a common supertype.
 */
package com.igaworks.dfinery.internal.inappmessage4;

public abstract class InAppMessageBase {
}
