/*
 * A ByteReader subtype that declares no methods of its own.
 */
package com.igaworks.dfinery.internal.segmentaccess;

public interface ExtendedByteReader extends ByteReader {
}
