package com.telsarix.mobilecommon.Util.EndeMgr;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * CRC-32 of a buffer or of a file; the result goes to crc[0], the return value is 0 or -1.
 */
public class V3MCrc {
	public int GetFileCRC(byte[] aSource, int aLength, long[] crc) {
		CRC32 c = new CRC32();
		// The first aLength bytes of aSource are used; this form always returns 0.
		c.update(aSource, 0, aLength);
		crc[0] = c.getValue();
		return 0;
	}

	public int UIM_GetFileCRC(String aFileName, long[] crc) {
		CRC32 c = new CRC32();
		FileInputStream in = null;
		try {
			in = new FileInputStream(aFileName);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				c.update(buf, 0, n);
			}
			crc[0] = c.getValue();
			return 0;
		} catch (IOException e) {
			// On a read error crc[0] is set to 0, so no partial value is left behind.
			crc[0] = 0;
			return -1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
