package com.telsarix.mobilecommon.Util.EndeMgr;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.MessageDigest;

/**
 * SEED block cipher (ECB, PKCS#7 padding) with a 128-bit key taken from the MD5 of the given key
 * text. Without a key nothing is encrypted or decrypted (null).
 */
public class V3MSeed {
	private byte[] mKey = null;

	public void setKey(String aKey) {
		try {
			// MD5 gives the 16-byte key SEED needs; a null aKey throws here and leaves mKey null.
			mKey = MessageDigest.getInstance("MD5").digest(aKey.getBytes("UTF-8"));
		} catch (Exception e) {
			mKey = null;
		}
	}

	private byte[] run(boolean encrypt, byte[] aData) throws Exception {
		if (mKey == null || aData == null) {
			return null;
		}
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
		cipher.init(encrypt, new KeyParameter(mKey));
		// getOutputSize is an upper bound; the copy below trims to the bytes produced. Encrypting
		// 16 bytes gives 32.
		byte[] out = new byte[cipher.getOutputSize(aData.length)];
		int len = cipher.processBytes(aData, 0, aData.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	public byte[] encrypt(byte[] aPlain) throws Exception {
		return run(true, aPlain);
	}

	public byte[] decrypt(byte[] aEncrypted) throws Exception {
		return run(false, aEncrypted);
	}
}
