/*
 * Computes an HMAC over data with a caller-supplied key. It builds a new Mac and key object on
 * every getHashMac call, so no key state carries over between calls.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SKSystemHashMac {

    public static final String HMACSHA1   = "HmacSHA1";
    public static final String HMACSHA256 = "HmacSHA256";

    private Mac mMac;
    private String mStrHashMacType;
    private SecretKeySpec mSKSKey;

    public SKSystemHashMac(String strHashMacType) {
        mStrHashMacType = strHashMacType;
    }

    public byte[] getHashMac(byte[] binSecretKey, byte[] binData) {
        try {
            // An unknown algorithm or unusable key is printed and yields null rather than an
            // exception.
            mMac = Mac.getInstance(mStrHashMacType);

            mSKSKey = new SecretKeySpec(binSecretKey, mStrHashMacType);
            mMac.init(mSKSKey);

            return mMac.doFinal(binData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }
}
