/*
 * Wraps a MessageDigest chosen by name. An unknown name is recorded in the inherited error fields,
 * and doHash then returns null instead of hashing.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SKSystemHash extends SKDefine {

    public static final String SHA256 = "SHA-256";

    MessageDigest mHashAlgorithm = null;

    public SKSystemHash(String strHashType) {
        reset();

        try {
            mHashAlgorithm = MessageDigest.getInstance(strHashType);
        } catch (NoSuchAlgorithmException e) {
            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        }
    }

    public byte[] doHash(byte[] binData) {
        // Checks the construction error first, because mHashAlgorithm stays null in that case.
        if (mLastErrorCode == ERROR_NoSuchAlgorithmException) return null;

        return mHashAlgorithm.digest(binData);
    }
}
