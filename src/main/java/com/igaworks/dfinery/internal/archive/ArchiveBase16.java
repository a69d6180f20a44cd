/*
 * Declares an empty abstract class; it has no fields or methods.
 */
package com.igaworks.dfinery.internal.archive;

public abstract class ArchiveBase16 {}
