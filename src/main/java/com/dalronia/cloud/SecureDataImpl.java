package com.dalronia.cloud;

import com.seltavel.cloud.ISecureData;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key material exported from the cloud store is kept only encrypted in memory: setData encrypts
 * under a random AES key of this instance (IV in front), getData opens it again. The plain input
 * is wiped after use.
 */
public class SecureDataImpl implements ISecureData {

    private final SecureRandom random = new SecureRandom();
    /**
     * The key belongs to this instance and is never stored, so only the same instance can open
     * what it encrypted.
     */
    private final byte[] key = new byte[32];

    public SecureDataImpl() {
        random.nextBytes(key);
    }

    @Override
    public byte[] setData(byte[] plain) {
        if (plain == null) {
            return null;
        }
        try {
            // A fresh 12-byte IV on every call, because GCM must never reuse an IV under the same
            // key.
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] body = c.doFinal(plain);
            // Layout is the 12-byte IV, then the ciphertext with its 16-byte tag; e.g. 32 plain
            // bytes give 12 + 48 = 60.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } finally {
            // The caller's array is wiped even when encryption fails, so callers must not use it
            // afterwards.
            Arrays.fill(plain, (byte) 0);
        }
    }

    @Override
    public byte[] getData(byte[] protectedForm) {
        if (protectedForm == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 bytes; changed or foreign input fails the tag check
            // and is thrown as IllegalStateException.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, protectedForm, 0, 12));
            return c.doFinal(protectedForm, 12, protectedForm.length - 12);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
