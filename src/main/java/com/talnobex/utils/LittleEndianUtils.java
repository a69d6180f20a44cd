package com.talnobex.utils;

/** Little-endian helpers. */
public final class LittleEndianUtils {
    private LittleEndianUtils() {
    }

    /** Writes value into buffer at offset, least significant byte first. */
    public static void writeInt(byte[] buffer, int offset, int value) {
        // For example, 0x12345678 is written as 78 56 34 12. offset+3 must lie inside buffer, or
        // the write fails after a partial write.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        buffer[offset + 2] = (byte) (value >>> 16);
        buffer[offset + 3] = (byte) (value >>> 24);
    }
}
