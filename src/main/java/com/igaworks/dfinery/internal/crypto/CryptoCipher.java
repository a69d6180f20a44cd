package com.igaworks.dfinery.internal.crypto;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES cipher keyed by a password (its first 8 bytes), in the mode given (Cipher.ENCRYPT_MODE / DECRYPT_MODE).
 * process() returns null when the data can't be processed.
 */
public final class CryptoCipher {
    private final int mode;
    private final String password;

    public CryptoCipher(int mode, String password) {
        this.mode = mode;
        this.password = password;
    }

    public byte[] process(byte[] data) {
        if (data == null || password == null) return null;
        try {
            // DESKeySpec takes the first 8 bytes of the password in the default charset. A shorter
            // password throws, so process returns null.
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(password.getBytes(Charset.defaultCharset())));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] data) {
        return process(data);
    }
}
