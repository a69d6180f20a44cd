/*
 * Reads a single byte from a MemorySegment at a given offset.
 */
package com.igaworks.dfinery.internal.segmentaccess;

import com.igaworks.dfinery.internal.buffer.MemorySegment;

public interface ByteReader {
    
    byte readByte(MemorySegment segment, int offset);

}
