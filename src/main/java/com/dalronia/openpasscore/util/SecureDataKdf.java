package com.dalronia.openpasscore.util;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.SecureData;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protected input (passwords, IDs) that can also be handed over encrypted under a key derived
 * from the shared crypto parameters (random + salt, 512 rounds, iv): the same parameters the
 * scraping engine is given, so it can decrypt what getEncryptedData returns.
 */
public class SecureDataKdf extends SecureData {

    /** Hex texts: random (password of the derivation), salt and iv. */
    public static class CryptoParam {
        public String random;
        public String salt;
        public String iv;
    }

    public static final int KDF_ITERATIONS = 512;

    private final CryptoParam mParam;

    public SecureDataKdf(CryptoParam param) {
        super();
        // All three parameters must be present. A missing one fails here rather than at encryption
        // time.
        if (param == null || param.random == null || param.salt == null || param.iv == null) {
            throw new IllegalArgumentException("crypto parameters are not prepared");
        }
        mParam = param;
    }

    /** A new, empty holder that shares the crypto parameters of another one. */
    public SecureDataKdf(SecureDataKdf other) {
        // The CryptoParam object itself is shared, not its values, so later changes to its fields
        // reach both holders.
        this(other.mParam);
    }

    public CryptoParam getCryptoParam() {
        return mParam;
    }

    /** The plain data encrypted with AES/CBC under the key derived from the crypto parameters. */
    public byte[] getEncryptedData() throws KSException {
        byte[] plain = getData();
        try {
            // A 128-bit key gives AES-128. The salt and iv are hex texts. The iv must decode to 16
            // bytes (32 hex characters) for CBC, or init fails.
            KeySpec spec = new PBEKeySpec(mParam.random.toCharArray(),
                    SKUtil.hex2bin(mParam.salt), KDF_ITERATIONS, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(SKUtil.hex2bin(mParam.iv)));
            // PKCS5 padding rounds up to the next 16-byte block: 10 bytes give 16, and 16 give 32.
            byte[] out = cipher.doFinal(plain);
            Util.memFillZero(key);
            return out;
        } catch (GeneralSecurityException e) {
            // Every crypto failure, including a bad iv or salt, is reported as this one code.
            throw new KSException(-3802);
        } finally {
            // Runs whether encryption succeeds or fails.
            clearPlain();
        }
    }
}
