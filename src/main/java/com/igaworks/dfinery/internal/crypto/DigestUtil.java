/*
 * Computes SHA-1 and SHA-256 hashes. The string methods encode text as UTF-8 and pass the bytes to
 * the matching byte-array method, which names its algorithm and calls digest. There a fresh
 * MessageDigest hashes the whole array in a single update.
 */
package com.igaworks.dfinery.internal.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestUtil {

    /**
     * 문자열(String)의 SHA-1 해시 계산
     */
    public static byte[] sha1OfString(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] plain = s.getBytes("UTF-8");
        return sha1OfBytes(plain);
    }

    /**
     * 바이트 배열(byte[])의 SHA-1 해시 계산
     */
    public static byte[] sha1OfBytes(byte[] plain) throws NoSuchAlgorithmException {
        final String ALGORITHM = "SHA-1";
        return digest(ALGORITHM, plain);
    }

    /**
     * 문자열(String)의 SHA-256 해시 계산
     */
    public static byte[] sha256OfString(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] plain = s.getBytes("UTF-8");
        return sha256OfBytes(plain);
    }

    /**
     * 바이트 배열(byte[])의 SHA-256 해시 계산
     */
    public static byte[] sha256OfBytes(byte[] plain) throws NoSuchAlgorithmException {
        final String ALGORITHM = "SHA-256";
        return digest(ALGORITHM, plain);
    }

    public static byte[] digest(String algorithm, byte[] plain) throws NoSuchAlgorithmException {
        // The explicit check makes a null array fail with a clear message before any MessageDigest
        // is looked up.
        if (plain == null) {
            throw new NullPointerException("plain byte array cannot be null.");
        }

        // An algorithm name the platform does not support throws NoSuchAlgorithmException here.
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(plain, 0, plain.length);

        // The output length depends only on the algorithm, even for empty input: 20 bytes for
        // SHA-1 and 32 bytes for SHA-256.
        return md.digest();
    }

}
