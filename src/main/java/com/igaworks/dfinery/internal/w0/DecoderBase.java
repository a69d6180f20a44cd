/*
 * Empty abstract class with no members, usable only through subclasses.
 */
package com.igaworks.dfinery.internal.w0;

public abstract class DecoderBase {
}
