/*
 * Encrypts data with AES in CBC mode with PKCS5 padding through the JCA Cipher API. The string
 * method turns text into bytes and delegates to the byte-array method. That method builds the key
 * and IV specs, initialises a Cipher and returns the ciphertext.
 */
package com.igaworks.dfinery.internal.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipher {

    /**
     * 문자열(String)을 AES/CBC 방식으로 암호화.
     */
    public static byte[] encryptString(String s, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes() with no argument uses the platform default charset, unlike DigestUtil, which
        // fixes UTF-8.
        byte[] plain = s.getBytes();
        return encryptAesCbc(plain, key, iv);
    }

    /**
     * 바이트 배열(byte[])을 AES/CBC 방식으로 암호화.
     */
    public static byte[] encryptAesCbc(byte[] plain, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final int MODE_ENCRYPTION = Cipher.ENCRYPT_MODE;
        final String ALGORITHM = "AES";
        final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

        // The key length selects the AES variant (16, 24 or 32 bytes); other lengths make init
        // throw InvalidKeyException.
        SecretKeySpec spec = new SecretKeySpec(key, ALGORITHM);
        // CBC needs a 16-byte IV; any other length makes init throw
        // InvalidAlgorithmParameterException.
        IvParameterSpec paramSpec = new IvParameterSpec(iv);

        // A new Cipher is created on every call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(MODE_ENCRYPTION, spec, paramSpec);

        // PKCS5 padding always adds 1 to 16 bytes: a 20-byte input gives 32 bytes of output, and a
        // 16-byte input also gives 32.
        return cipher.doFinal(plain);
    }

}
