/*
 * Supplies shared ByteReader and ByteWriter instances that reject a null segment and then forward
 * each call to the matching MemorySegment method. Callers reach them through getReader and
 * getWriter or the public fields. EXTENDED_READER looks up getReader on every call, so it reads
 * exactly as READER does.
 */
package com.igaworks.dfinery.internal.segmentaccess;

import com.igaworks.dfinery.internal.checks.Preconditions;
import com.igaworks.dfinery.internal.buffer.MemorySegment;

public abstract class SegmentAccess {

    /**
     * READER and WRITER hold no state, so one instance of each serves all callers.
     */
    public static final ByteReader READER = new ByteReader() {
        @Override
        public byte readByte(MemorySegment segment, int offset) {
            // Preconditions.checkNotNull fails on a null segment before any access; the offset is
            // passed straight to MemorySegment, which decides what an out-of-range offset does.
            Preconditions.checkNotNull(segment, "segment");
            return segment.getByte(offset);
        }
    };
    public static final ByteWriter WRITER = new ByteWriter() {
        @Override
        public void writeFour(MemorySegment segment, int offset, byte b0, byte b1, byte b2, byte b3) {
            Preconditions.checkNotNull(segment, "segment");
            // All four write methods follow the same two steps: null check, then a single setter
            // call with the bytes in the order given.
            segment.setFourBytes(offset, b0, b1, b2, b3);
        }

        @Override
        public void writeThree(MemorySegment segment, int offset, byte b0, byte b1, byte b2) {
            Preconditions.checkNotNull(segment, "segment");
            segment.setThreeBytes(offset, b0, b1, b2);
        }

        @Override
        public void writeTwo(MemorySegment segment, int offset, byte b0, byte b1) {
            Preconditions.checkNotNull(segment, "segment");
            segment.setTwoBytes(offset, b0, b1);
        }

        @Override
        public void writeOne(MemorySegment segment, int offset, byte b0) {
            Preconditions.checkNotNull(segment, "segment");
            segment.setByte(offset, b0);
        }

    };

    public static final ByteReader getReader() {
        return READER;
    }

    public static final ByteWriter getWriter() {
        return WRITER;
    }

    // Delegates to the plain reader.
    public static final ExtendedByteReader EXTENDED_READER = new ExtendedByteReader() {
        @Override
        public byte readByte(MemorySegment segment, int offset) {
            // A null segment fails here, before the call reaches READER.
            Preconditions.checkNotNull(segment, "segment");
            return SegmentAccess.getReader().readByte(segment, offset);
        }
    };
}
