/*
 * Holds one RSA key pair and uses it to encrypt, decrypt, sign and verify. The pair is either
 * generated in memory through the platform JCA or created in and loaded from the Android keystore
 * under a fixed alias. Other entry points take a peer's raw key, SubjectPublicKeyInfo or
 * certificate instead of the instance's own key. Public operations begin with reset() from
 * SKDefine and report failure by returning null or a nonzero code, recording mLastErrorCode and
 * mLastErrorString where they do. The cipher transformation is rebuilt from mMode and mPadding on
 * every call, so setMode and setPadding affect only later calls.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class SKSystemRSA extends SKDefine {
    /**
     * Key-size selectors matched by makeKeyPair; any other string there returns
     * ERROR_UnsupportedKeyLength and generates nothing.
     */
    public static final String RSA1024 = "RSA1024";
    public static final String RSA2048 = "RSA2048";
    public static final String RSA4096 = "RSA4096";

    /**
     * Every keystore method reads, creates or deletes this one entry, so generating a new keystore
     * pair always replaces the previous one.
     */
    private static final String OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS = "OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS";

    /**
     * Own public key, null until a constructor, makeKeyPair or loadKeyPairFromKeyStore sets it;
     * encrypt, verify and getBinPublicKey read it.
     */
    private PublicKey mPublicKeyInfo = null;
    /**
     * Own private key, read by decrypt and sign; after keystore generation or loading it is a
     * keystore handle rather than exported key material.
     */
    private PrivateKey mPrivateKeyInfo = null;
    private String mSignatureAlgorithm = null;
    /**
     * With the default mode this yields the transformation "RSA/ECB/PKCS1Padding".
     */
    private String mPadding = "PKCS1Padding";
    private String mMode = "ECB";
    private Context mContext = null;

    /**
     * Leaves both keys null, so only the methods that take the peer's key as an argument work
     * until a key pair is generated or loaded.
     */
    public SKSystemRSA() {
        ;
    }

    /**
     * The status from makeKeyPair is dropped here; a null getBinPublicKeyInfo() afterwards shows
     * that generation failed.
     */
    public SKSystemRSA(String keySize) {
        this.makeKeyPair(keySize);
    }

    /**
     * The context is kept only on the keystore path, where KeyPairGeneratorSpec.Builder needs it.
     */
    public SKSystemRSA(String keySize, boolean useAndroidKeyStore, Context context) {
        if (useAndroidKeyStore == true) {
            mContext = context;
            this.makeKeyPairOnKeyStore(keySize);
        } else {
            this.makeKeyPair(keySize);
        }
    }

    /**
     * Returns 0 when both keys were loaded, -1 when the alias is absent (fields left unchanged)
     * and -3 on any exception. The keystore must be loaded with null before it can be queried, and
     * the public key is taken from the certificate stored with the entry.
     */
    private int loadKeyPairFromKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS)) {
                return -1;
            }
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS, null);
            Certificate certificate = keyStore.getCertificate(OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS);
            mPrivateKeyInfo = privateKey;
            mPublicKeyInfo = certificate.getPublicKey();
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    /**
     * Any existing entry under the alias is deleted first, so the generator always creates a fresh
     * entry; returns false and leaves the fields unchanged if anything throws.
     */
    private boolean makeKeyPairOnKeyStore(String keySize) {
        deleteKeyPairOnKeyStore();

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            Calendar notBefore = Calendar.getInstance();
            Calendar notAfter = Calendar.getInstance();
            // The self-signed certificate is valid from now until ten years later, with serial
            // number 1 and subject CN equal to the alias.
            notAfter.add(Calendar.YEAR, 10);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext).setAlias(OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS).setSubject(new X500Principal("CN=" + OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS)).setSerialNumber(BigInteger.ONE).setStartDate(notBefore.getTime()).setEndDate(notAfter.getTime()).build();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(spec);
            KeyPair keyPair = generator.generateKeyPair();

            mPublicKeyInfo = keyPair.getPublic();
            mPrivateKeyInfo = keyPair.getPrivate();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shared worker for encrypt and decrypt, which have already checked that the key they need is
     * non-null. Returns null on any caught exception, with the code recorded. With PKCS1 padding
     * the input is limited to the modulus size minus 11 bytes, for example 256 - 11 = 245 bytes
     * for a 2048-bit key; longer input ends in ERROR_IllegalBlockSizeException.
     */
    private byte[] processWithMyKeyPair(int mode, byte[] input) {
        reset();

        byte[] output = null;

        try {
            Cipher cipher = Cipher.getInstance("RSA/" + mMode + "/" + mPadding);

            switch (mode) {
                case Cipher.ENCRYPT_MODE:
                    cipher.init(Cipher.ENCRYPT_MODE, mPublicKeyInfo);
                    break;
                case Cipher.DECRYPT_MODE:
                    cipher.init(Cipher.DECRYPT_MODE, mPrivateKeyInfo);
                    break;
                default:
                    mLastErrorCode = ERROR_InvalidMode;
                    mLastErrorString = "ERROR_InvalidMode";
                    break;
            }
            output = cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchPaddingException;
            mLastErrorString = "ERROR_NoSuchPaddingException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeyException;
            mLastErrorString = "ERROR_InvalidKeyException";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_BadPaddingException;
            mLastErrorString = "ERROR_BadPaddingException";
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_IllegalBlockSizeException;
            mLastErrorString = "ERROR_IllegalBlockSizeException";
        }
        return output;
    }

    /**
     * Wraps a raw key (a DER SEQUENCE of modulus and exponent, as getBinPublicKey produces) into
     * SubjectPublicKeyInfo: an outer SEQUENCE of a fixed prebuilt element followed by the key as a
     * BIT STRING. It is the inverse of PublicKeyInfo2PublicKey, and its output feeds
     * X509EncodedKeySpec in the ...WithPublicKeyInfo methods.
     */
    public byte[] PublicKey2PublicKeyInfo(byte[] publicKey) {

        reset();
        byte[] publicKeyAsn = SKDERBitString.encode(publicKey);

        Vector<byte[]> subjectPublicKeyInfoVector = new Vector<byte[]>();
        // The length byte 0x0d counts the 13 bytes that follow it: 2 + 9 for the first element and
        // 2 for the last.
        subjectPublicKeyInfoVector.add(new byte[]{
                        0x30 /* Sequence */, 0x0d,
                        0x06 /* ObjectIdentifier */, 0x09,
                        0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01,
                        0x05 /* Null */, 0x00
                }
        );
        subjectPublicKeyInfoVector.add(publicKeyAsn);

        return SKDERSequence.encode(subjectPublicKeyInfoVector);
    }

    /**
     * Parses SubjectPublicKeyInfo with the platform KeyFactory and re-encodes it in the raw
     * modulus/exponent form. Returns null on a parse failure without calling reset or setting the
     * error fields.
     */
    public byte[] PublicKeyInfo2PublicKey(byte[] publicKeyInfo) {

        KeyFactory keyFactory = null;
        PublicKey publicKey = null;

        X509EncodedKeySpec subjectPublicKeySpec = new X509EncodedKeySpec(publicKeyInfo);

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(subjectPublicKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }

        return getBinPublicKey(publicKey);
    }

    /**
     * Decrypts with the instance's private key; returns null with ERROR_NoPrivateKey when no pair
     * is held.
     */
    public byte[] decrypt(byte[] cipher) {
        reset();

        byte[] output = null;

        if (mPrivateKeyInfo == null) {
            mLastErrorCode = ERROR_NoPrivateKey;
            mLastErrorString = "ERROR_NoPrivateKey";
            return null;
        }
        output = processWithMyKeyPair(Cipher.DECRYPT_MODE, cipher);
        return output;
    }

    /**
     * Deletion is repeated until the alias is gone. Exceptions are only printed, so a caller
     * cannot tell that deletion failed.
     */
    public void deleteKeyPairOnKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            while (keyStore.containsAlias(OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS)) {
                keyStore.deleteEntry(OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts with the instance's own public key; returns null with ERROR_NoPublicKey when no
     * pair is held.
     */
    public byte[] encrypt(byte[] plain) {
        reset();

        byte[] output = null;

        if (mPublicKeyInfo == null) {
            mLastErrorCode = ERROR_NoPublicKey;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }

        output = processWithMyKeyPair(Cipher.ENCRYPT_MODE, plain);
        return output;
    }

    /**
     * SKSystemCertInfo pulls the SubjectPublicKeyInfo out of the certificate bytes; the instance's
     * own keys are not used.
     */
    public byte[] encryptWithCertificate(byte[] plain, byte[] certificate) {

        SKSystemCertInfo skSystemCertInfo = new SKSystemCertInfo(certificate);
        return this.encryptWithPublicKeyInfo(plain, skSystemCertInfo.getPublicKeyInfo());
    }

    /**
     * Converts the raw key to SubjectPublicKeyInfo first; parsing fails if the input is not in the
     * modulus/exponent SEQUENCE form.
     */
    public byte[] encryptWithPublicKey(byte[] plain, byte[] publicKey) {
        return encryptWithPublicKeyInfo(plain, PublicKey2PublicKeyInfo(publicKey));
    }

    /**
     * Encrypts only with the caller's key, using the same mode, padding and size limit as encrypt.
     * Each caught exception returns null and records its own error code.
     */
    public byte[] encryptWithPublicKeyInfo(byte[] plain, byte[] publicKeyInfo) {
        reset();

        byte[] output = null;
        Cipher cipher;
        KeyFactory keyFactory;
        PublicKey publicKey = null;

        X509EncodedKeySpec subjectPublicKeySpec = new X509EncodedKeySpec(publicKeyInfo);

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(subjectPublicKeySpec);
            cipher = Cipher.getInstance("RSA/" + mMode + "/" + mPadding);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            output = cipher.doFinal(plain);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
            return null;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeySpecException;
            mLastErrorString = "ERROR_InvalidKeySpecException";
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchPaddingException;
            mLastErrorString = "ERROR_NoSuchPaddingException";
            return null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_InvalidKeyException;
            mLastErrorString = "ERROR_InvalidKeyException";
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_BadPaddingException;
            mLastErrorString = "ERROR_BadPaddingException";
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_IllegalBlockSizeException;
            mLastErrorString = "ERROR_IllegalBlockSizeException";
            return null;
        }
        return output;
    }

    /**
     * Raw modulus/exponent encoding of the instance's public key, or null when none is held.
     */
    public byte[] getBinPublicKey() {
        reset();
        return getBinPublicKey(mPublicKeyInfo);
    }

    /**
     * For an RSA public key getEncoded returns X.509 SubjectPublicKeyInfo DER, which a peer can
     * pass to encryptWithPublicKeyInfo or verifyWithPublicKeyInfo.
     */
    public byte[] getBinPublicKeyInfo() {
        if (mPublicKeyInfo == null) {
            return null;
        }
        return mPublicKeyInfo.getEncoded();
    }

    /**
     * Returns 0 on success and replaces both keys only then, so a failed call keeps any earlier
     * pair. An unsupported size returns ERROR_UnsupportedKeyLength without setting mLastErrorCode.
     */
    public int makeKeyPair(String keySize) {

        KeyPairGenerator keyPairGenerator = null;
        KeyPair keyPair = null;
        reset();

        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");

            // A switch on a String compares with equals, and a null keySize throws
            // NullPointerException, which is not caught here.
            switch (keySize) {
                case RSA1024:
                    keyPairGenerator.initialize(1024);
                    break;
                case RSA2048:
                    keyPairGenerator.initialize(2048);
                    break;
                case RSA4096:
                    keyPairGenerator.initialize(4096);
                    break;
                default:
                    return ERROR_UnsupportedKeyLength;
            }
            keyPair = keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
            return ERROR_NoSuchAlgorithmException;
        }

        mPublicKeyInfo = keyPair.getPublic();
        mPrivateKeyInfo = keyPair.getPrivate();
        return 0;
    }

    /**
     * Signs with the instance's private key using SHA-256; returns null on failure.
     */
    public byte[] sign(byte[] plain) {
        reset();
        return sign("SHA256WithRSA", plain);
    }

    public int verify(byte[] plain, byte[] signature) {
        return verify("SHA256withRSA", plain, signature);
    }

    /**
     * Uses only the public key in the certificate; returns 0 when the signature matches.
     */
    public int verifyWithCertificate(byte[] plain, byte[] signature, byte[] certificate) {
        SKSystemCertInfo skSystemCertInfo = new SKSystemCertInfo(certificate);
        return this.verifyWithPublicKeyInfo(plain, signature, skSystemCertInfo.getPublicKeyInfo());
    }

    public int verifyWithPublicKey(byte[] plain, byte[] signature, byte[] publicKey) {
        return verifyWithPublicKeyInfo(plain, signature, PublicKey2PublicKeyInfo(publicKey));
    }

    /**
     * Returns 0 for a valid signature, -1 for a mismatch, or an ERROR_ code. Unlike the other
     * verify methods it neither calls reset nor records the error fields.
     */
    public int verifyWithPublicKeyInfo(byte[] plain, byte[] signature, byte[] publicKeyInfo) {

        KeyFactory keyFactory;
        PublicKey publicKey;
        Signature sig;
        X509EncodedKeySpec subjectPublicKeySpec = new X509EncodedKeySpec(publicKeyInfo);

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(subjectPublicKeySpec);
            sig = Signature.getInstance("SHA256with" + "RSA");
            sig.initVerify(publicKey);
            sig.update(plain);
            if (sig.verify(signature) == true) {
                return 0;
            }
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return ERROR_InvalidKeySpecException;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return ERROR_NoSuchAlgorithmException;
        } catch (SignatureException e) {
            e.printStackTrace();
            return ERROR_SignatureException;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return ERROR_InvalidKeyException;
        }
        return -1;
    }

    /**
     * Checks against the instance's public key. Returns 0 when the signature matches, -1 when it
     * does not, and mLastErrorCode after a caught exception.
     */
    public int verify(String signatureAlgorithm, byte[] plain, byte[] signature) {

        reset();

        mSignatureAlgorithm = signatureAlgorithm;

        try {
            Signature sign = Signature.getInstance(signatureAlgorithm);
            sign.initVerify(mPublicKeyInfo);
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
        }
        return mLastErrorCode;
    }

    /**
     * Builds SEQUENCE { INTEGER modulus, INTEGER exponent }. BigInteger.toByteArray gives
     * big-endian two's complement: exponent 65537 becomes 01 00 01, and a modulus with its top bit
     * set gains a leading 00 byte so that it stays positive. A key that is not an RSAPublicKey
     * makes the cast throw.
     */
    private byte[] getBinPublicKey(PublicKey publicKey) {
        if (publicKey == null) {
            return null;
        }
        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
        BigInteger modulus = rsaPublicKey.getModulus();
        BigInteger publicExponent = rsaPublicKey.getPublicExponent();

        Vector<byte[]> vector = new Vector<byte[]>();
        vector.add(SKDERInteger.encode(modulus.toByteArray()));
        vector.add(SKDERInteger.encode(publicExponent.toByteArray()));
        return SKDERSequence.encode(vector);
    }

    /**
     * Replaces the instance's keys with the keystore pair and then signs. Returns null when
     * loading fails, whether the alias is missing or an exception occurred.
     */
    public byte[] sign(Context context, byte[] plain) {
        reset();
        mContext = context;
        if (loadKeyPairFromKeyStore() != 0) {
            return null;
        }
        return this.sign("SHA256WithRSA", plain);
    }

    /**
     * Returns null on failure with the error recorded; the algorithm name must suit an RSA private
     * key.
     */
    public byte[] sign(String signatureAlgorithm, byte[] plain) {
        reset();
        mSignatureAlgorithm = signatureAlgorithm;

        try {
            Signature sign = Signature.getInstance(signatureAlgorithm);
            sign.initSign(mPrivateKeyInfo);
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
        }
        return null;
    }

    /**
     * Applies to later encrypt, decrypt and encryptWithPublicKeyInfo calls.
     */
    public void setMode(String mode) {
        mMode = mode;
    }

    public void setPadding(String padding) {
        mPadding = padding;
    }

}
