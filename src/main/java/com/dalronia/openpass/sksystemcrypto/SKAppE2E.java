package com.dalronia.openpass.sksystemcrypto;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * End-to-end channel with a client app (app-to-app calls): an ECDH key pair per client app, the
 * shared secret with the client's public key plus both nonces gives the AES key; messages are
 * AES/CBC with a random IV in front. One environment per client app id; one of them is current.
 */
public class SKAppE2E {

    /**
     * One per client app: its ECDH pair and, once makeCipherEnv has run, the 32-byte channel key.
     */
    private static class CipherEnv {
        final String appId;
        final SKSystemECDH ecdh;
        byte[] key;

        CipherEnv(String appId, SKSystemECDH ecdh) {
            this.appId = appId;
            this.ecdh = ecdh;
        }
    }

    /**
     * A single shared instance; the methods that touch the environments are synchronized on it.
     */
    private static final SKAppE2E instance = new SKAppE2E();

    private final HashMap<String, CipherEnv> mEnvs = new HashMap<>();
    private CipherEnv mCurrent;
    private final SecureRandom mRandom = new SecureRandom();

    public static SKAppE2E getInstance() {
        return instance;
    }

    /** Makes a new key pair on the curve for the client app and makes its environment current. */
    public synchronized int prepareCipherEnv(Context context, String curve, String appId, boolean keep) {
        SKSystemECDH ecdh = new SKSystemECDH(curve);
        // Returns -1 when the curve cannot be set up or no public key was made; nothing changes in
        // that case.
        if (ecdh.getLastErrorCode() != 0 || ecdh.getB64MyPublicKeyInfo() == null) {
            return -1;
        }
        CipherEnv env = new CipherEnv(appId, ecdh);
        // Replaces any earlier environment of the same appId, so the new one has no key until
        // makeCipherEnv runs.
        mEnvs.put(appId, env);
        mCurrent = env;
        return 0;
    }

    /** Derives the channel key from the peer's public key (Base64 SubjectPublicKeyInfo) and both nonces. */
    public synchronized int makeCipherEnv(String b64PeerPublicKeyInfo, String b64PeerNonce, String b64MyNonce) {
        if (mCurrent == null) {
            return -1;
        }
        if (mCurrent.ecdh.makeECDHWithB64PublicKeyInfo(b64PeerPublicKeyInfo) != 0) {
            // -2 means the peer key was rejected, and the environment gets no key.
            return -2;
        }
        try {
            // Key = SHA-256 of the ECDH hash, the peer nonce and our nonce, in that order. The
            // client must use the same order. The 32 bytes give AES-256.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(SKUtil.b642bin(mCurrent.ecdh.getB64HashOfECDH(SKSystemHash.SHA256)));
            md.update(SKUtil.b642bin(b64PeerNonce));
            md.update(SKUtil.b642bin(b64MyNonce));
            mCurrent.key = md.digest();
            return 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            // -3 covers any failure while hashing, including runtime errors from decoding the
            // inputs.
            return -3;
        }
    }

    public synchronized boolean isCipherEnvActive() {
        return mCurrent != null && mCurrent.key != null;
    }

    public synchronized String getCurrentCipherEnvPackageName() {
        return mCurrent == null ? null : mCurrent.appId;
    }

    public synchronized int restoreCipherEnv(String appId) {
        CipherEnv env = mEnvs.get(appId);
        // Only an environment that finished makeCipherEnv can become current again.
        if (env == null || env.key == null) {
            return -1;
        }
        mCurrent = env;
        return 0;
    }

    public synchronized void clearCipherEnv(Context context, String appId) {
        CipherEnv env = mEnvs.remove(appId);
        if (env != null && env.key != null) {
            Arrays.fill(env.key, (byte) 0);
        }
        // Clearing the current app leaves no current environment, so encrypt and decrypt return
        // null until another one is set.
        if (mCurrent == env) {
            mCurrent = null;
        }
    }

    public synchronized String getB64MyPublicKeyInfo() {
        return mCurrent == null ? null : mCurrent.ecdh.getB64MyPublicKeyInfo();
    }

    /**
     * Not synchronized: it touches only the SecureRandom, which is thread-safe.
     */
    public String createB64Nonce() {
        byte[] nonce = new byte[32];
        mRandom.nextBytes(nonce);
        return SKUtil.bin2b64(nonce);
    }

    public synchronized byte[] encrypt(byte[] plain) {
        if (!isCipherEnvActive() || plain == null) {
            return null;
        }
        try {
            // Output is the 16-byte IV, then the padded ciphertext; e.g. 20 plain bytes give 16 +
            // 32 = 48.
            byte[] iv = new byte[16];
            mRandom.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mCurrent.key, "AES"), new IvParameterSpec(iv));
            byte[] body = c.doFinal(plain);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public synchronized byte[] decrypt(byte[] enc) {
        // At least 32 bytes: the 16-byte IV plus one cipher block. A wrong key or damaged data
        // gives null when the padding check fails.
        if (!isCipherEnvActive() || enc == null || enc.length < 32) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mCurrent.key, "AES"), new IvParameterSpec(enc, 0, 16));
            return c.doFinal(enc, 16, enc.length - 16);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
