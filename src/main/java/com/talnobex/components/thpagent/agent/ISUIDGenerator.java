/*
 * Generates a random 16-byte identifier as a hex string. LittleEndianUtils writes two fixed ints
 * at offsets 0 and 4, and SecureRandom fills the last 8 bytes.
 */
package com.talnobex.components.thpagent.agent;

import com.talnobex.utils.HexUtils;
import com.talnobex.utils.LittleEndianUtils;

import java.security.SecureRandom;

class ISUIDGenerator {

	public static String generate() {
		byte[] random = new byte[8];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(random);
		byte[] isuid = new byte[16];
		LittleEndianUtils.writeInt(isuid, 0, 4);
		LittleEndianUtils.writeInt(isuid, 4, -2147483647);
		System.arraycopy(random, 0, isuid, 8, 8);
		return HexUtils.toHexString(isuid);
	}

	public ISUIDGenerator() {}
}
