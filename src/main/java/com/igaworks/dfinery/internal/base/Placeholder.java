/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.igaworks.dfinery.internal.base;

public abstract class Placeholder {}
