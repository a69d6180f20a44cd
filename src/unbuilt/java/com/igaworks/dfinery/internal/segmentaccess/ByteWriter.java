/*
 * Writes one to four bytes into a MemorySegment at an offset, each method taking the bytes as
 * separate arguments starting from b0.
 */
package com.igaworks.dfinery.internal.segmentaccess;

import com.igaworks.dfinery.internal.buffer.MemorySegment;

public interface ByteWriter {

    void writeFour(MemorySegment segment, int offset, byte b0, byte b1, byte b2, byte b3);

    void writeThree(MemorySegment segment, int offset, byte b0, byte b1, byte b2);

    void writeTwo(MemorySegment segment, int offset, byte b0, byte b1);

    void writeOne(MemorySegment segment, int offset, byte b0);

}
