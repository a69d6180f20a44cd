package com.telsarix.mobilecommon.Util.Etc;

/**
 * Reads little-endian integers out of engine data.
 */
public class ByteConverter {
	/** The size bytes (1 to 4) at offset, little-endian. */
	public static int byteArrayToInt(byte[] data, int offset, int size) {
		int value = 0;
		// Highest byte first: bytes 01 02 at offset give 0x0201.
		for (int i = size - 1; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}
}
