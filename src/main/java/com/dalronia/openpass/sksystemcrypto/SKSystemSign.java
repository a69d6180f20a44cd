/*
 * Signs and verifies without holding any key, taking each key per call as encoded bytes: a PKCS#8
 * private key for signing and an X.509 SubjectPublicKeyInfo for verifying. Both keys are always
 * built through an RSA KeyFactory. Each method first clears the SKDefine error state and records
 * the kind of exception on failure.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SKSystemSign extends SKDefine {

    /**
     * Returns the signature bytes, or null after any caught exception with mLastErrorCode and
     * mLastErrorString set.
     */
    public byte[] sign(String signatureAlgorithm, byte[] plain, byte[] privateKeyInfo) {

        reset();

        try {
            Signature sign = Signature.getInstance(signatureAlgorithm);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyInfo);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            sign.initSign(privateKey);
            sign.update(plain);
            return sign.sign();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (SignatureException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_SignatureException;
            mLastErrorString = "ERROR_SignatureException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeyException;
            mLastErrorString = "ERROR_InvalidKeyException";
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeySpecException;
            mLastErrorString = "ERROR_InvalidKeySpecException";
        }
        return null;
    }

    /**
     * Uses SHA-256 with RSA by default.
     */
    public int verify(byte[] plain, byte[] signature, byte[] publicKeyInfo) {
        return verify("SHA256withRSA", plain, signature, publicKeyInfo);
    }

    /**
     * Returns 0 when the signature matches, -1 when it does not, and mLastErrorCode after a caught
     * exception.
     */
    public int verify(String signatureAlgorithm, byte[] plain, byte[] signature, byte[] publicKeyInfo) {
        reset();

        try {
            Signature sign = Signature.getInstance(signatureAlgorithm);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyInfo);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            sign.initVerify(publicKey);
            sign.update(plain);
            if (sign.verify(signature) == true) {
                return 0;
            } else {
                return -1;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (SignatureException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_SignatureException;
            mLastErrorString = "ERROR_SignatureException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeyException;
            mLastErrorString = "ERROR_InvalidKeyException";
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeySpecException;
            mLastErrorString = "ERROR_InvalidKeySpecException";
        }
        return mLastErrorCode;
    }

}
