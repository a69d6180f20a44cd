/*
 * Empty abstract class with no members, so it must be subclassed.
 */
package com.igaworks.dfinery.internal.w1;

public abstract class HingeBase {
}
