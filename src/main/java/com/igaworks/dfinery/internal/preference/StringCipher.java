package com.igaworks.dfinery.internal.preference;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts preference values (AES/CBC, key derived from the app's package name) so identities are
 * not stored as plain text. A value that fails to encrypt or decrypt yields null.
 */
public final class StringCipher {
    private final byte[] key;
    private final byte[] iv;

    public StringCipher(Context context) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // SHA-256 is a required JCA algorithm, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
        // SHA-256 gives 32 bytes, so this is an AES-256 key.
        this.key = digest;
        this.iv = new byte[16];
        // The IV is the first 16 bytes of the same digest, so a given value always encrypts to the
        // same text under one package name.
        System.arraycopy(digest, 0, iv, 0, 16);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            // NO_WRAP has to match the flag decrypt uses.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Corrupt Base64, a wrong key or bad padding throws and yields null, so readers must
            // treat null as "no value".
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
