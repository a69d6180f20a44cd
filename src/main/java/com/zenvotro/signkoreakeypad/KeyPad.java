package com.zenvotro.signkoreakeypad;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure web keypad engine (the page draws the keys, this engine holds the layout): f() makes a
 * shuffled layout for a session, c() turns the indexes the user pressed into the typed text
 * encrypted under a fresh session key (the session key is also handed out wrapped with the
 * server certificate's RSA key), d() opens such data again in this app. The member names are the
 * ones its callers use (AndroidKeypadBridge): g = hex to bytes, f = init, e = last error,
 * b = clear, a = app binding, c = confirm, d = decrypt.
 */
public class KeyPad {

    public static final int TYPE_NUMBER = 0;
    private static final char[] NUMBER_KEYS = "0123456789".toCharArray();
    private static final char[] QWERTY_KEYS = "1234567890qwertyuiopasdfghjklzxcvbnm".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private char[] keys;
    private int[] layout;
    private byte[] sessionKey;
    private PublicKey serverKey;
    private String lastError = "0";

    /** Hex text to bytes; an empty array when the text is not hex. */
    public byte[] g(String hex) {
        // Odd length or any non-hex digit gives an empty array, which d() then rejects as too
        // short.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return new byte[0];
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Starts a session: returns the shuffled layout (key index shown at each position). */
    public int[] f(int keypadType, int decryptType, byte[] serverCert) {
        try {
            serverKey = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(serverCert)).getPublicKey();
        } catch (GeneralSecurityException e) {
            lastError = "-1001";
            return new int[0];
        }
        // Any type other than TYPE_NUMBER gets the 36-key QWERTY set.
        keys = keypadType == TYPE_NUMBER ? NUMBER_KEYS : QWERTY_KEYS;
        layout = new int[keys.length];
        for (int i = 0; i < layout.length; i++) layout[i] = i;
        // Fisher-Yates shuffle: swapping position i with a j drawn from 0..i makes every layout
        // equally likely.
        for (int i = layout.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = layout[i]; layout[i] = layout[j]; layout[j] = t;
        }
        // 32 bytes, so AES-256. A new key is made each session, so data from an earlier session no
        // longer opens in d().
        sessionKey = new byte[32];
        random.nextBytes(sessionKey);
        lastError = "0";
        // A copy, so callers cannot change the layout used to map presses back to keys.
        return layout.clone();
    }

    public String e() {
        return lastError;
    }

    public void b() {
        if (sessionKey != null) Arrays.fill(sessionKey, (byte) 0);
        sessionKey = null;
        layout = null;
        lastError = "0";
    }

    /** Binds the encrypted data to this app (its package name, hashed). */
    public byte[] a(Context context) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            return new byte[0];
        }
    }

    /** {eData1: typed text encrypted (hex), eData2: session key wrapped for the server (hex), len}. */
    public Object[] c(Context context, int[] pressedPositions, byte[] binding) {
        if (sessionKey == null || layout == null) {
            lastError = "-1002";
            // Every failure returns empty fields and length 0; the reason is left in e().
            return new Object[]{"", "", 0};
        }
        byte[] typed = new byte[pressedPositions.length];
        for (int i = 0; i < pressedPositions.length; i++) {
            int pos = pressedPositions[i];
            if (pos < 0 || pos >= layout.length) {
                lastError = "-1003";
                return new Object[]{"", "", 0};
            }
            // Position to key index to character. Every key is ASCII, so one byte per character is
            // enough.
            typed[i] = (byte) keys[layout[pos]];
        }
        try {
            // A fresh 12-byte nonce on every call, since GCM must never reuse a nonce under the
            // same key.
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128, iv));
            // The binding is authenticated, not encrypted; d() must pass the same bytes or the tag
            // check fails.
            gcm.updateAAD(binding);
            byte[] body = gcm.doFinal(typed);
            // eData1 is the nonce followed by the ciphertext and its 16-byte tag. For example, 6
            // typed characters give 12 + 6 + 16 = 34 bytes, which is 68 hex digits.
            byte[] eData1 = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, eData1, 0, iv.length);
            System.arraycopy(body, 0, eData1, iv.length, body.length);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, serverKey);
            // PKCS#1 v1.5 needs 11 bytes of padding, so the server's RSA modulus must exceed 43
            // bytes to wrap this 32-byte key.
            byte[] eData2 = rsa.doFinal(sessionKey);
            lastError = "0";
            return new Object[]{hex(eData1), hex(eData2), typed.length};
        } catch (GeneralSecurityException ex) {
            lastError = "-1004";
            return new Object[]{"", "", 0};
        } finally {
            // Clears the plain text on every path, whether the encryption succeeds or fails.
            Arrays.fill(typed, (byte) 0);
        }
    }

    /** Opens eData1 (hex) of this session again. */
    public byte[] d(Context context, byte[] serverCert, String encData, byte[] binding) {
        byte[] enc = g(encData);
        // Fewer than 13 bytes cannot hold the 12-byte nonce plus any data; the GCM tag check
        // rejects other short or altered input.
        if (sessionKey == null || enc.length < 13) {
            lastError = "-1005";
            return new byte[0];
        }
        try {
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128, enc, 0, 12));
            gcm.updateAAD(binding);
            lastError = "0";
            return gcm.doFinal(enc, 12, enc.length - 12);
        } catch (GeneralSecurityException ex) {
            lastError = "-1006";
            return new byte[0];
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
