package com.igaworks.dfinery.internal.provider2;

import android.util.Base64;

import com.igaworks.dfinery.internal.crypto.AesCipher;
import com.igaworks.dfinery.internal.crypto.DigestUtil;

/**
 * Encrypts a value with a text key (AES/CBC over the key's SHA-256; Base64 output), as used for
 * the debug-mode authorization. Returns null when encryption fails.
 */
public final class Encryptor {
    private Encryptor() {
    }

    public static String encrypt(String key, String value) {
        try {
            byte[] keyBytes = DigestUtil.sha256OfString(key);
            byte[] iv = new byte[16];
            // The IV is the first 16 key bytes, so a given key and value always give the same
            // output.
            System.arraycopy(keyBytes, 0, iv, 0, 16);
            // A null value throws inside the try, so it returns null like any other failure.
            return Base64.encodeToString(AesCipher.encryptAesCbc(value.getBytes("UTF-8"), keyBytes, iv), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
