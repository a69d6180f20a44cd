/*
 * Declares an empty abstract class; subclasses inherit nothing beyond Object's members.
 */
package com.igaworks.dfinery.internal.fileops;

public abstract class LinkBase {
}
