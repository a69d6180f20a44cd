package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

/** Signature checks and key import of the FIDO/protocol crypto helper. */
public class SKSystemCryptoTest {

    private final byte[] hash = new SKSystemHash("SHA256").doHash("message".getBytes());

    /** A verifier holding only the signer's public key (loadKey) checks a good signature. */
    @Test
    public void signatureIsCheckedWithALoadedPublicKey() {
        SKSystemRSA rsa = new SKSystemRSA(SKSystemRSA.RSA2048);
        SKSystemCrypto rsaVerifier = new SKSystemCrypto();
        rsaVerifier.loadKey(rsa.getBinPublicKeyInfo());
        assertTrue(rsaVerifier.verify(hash, rsa.sign(SKDERBase.encodeTLV((byte) 0x04, hash))));

        SKSystemECC ecc = new SKSystemECC(SKSystemECC.EC_SECP256R1);
        SKSystemCrypto eccVerifier = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.DER);
        eccVerifier.loadKey(ecc.getPublicKeyInfo());
        assertTrue(eccVerifier.verify(hash, ecc.sign(hash)));
    }

    /** A key encrypted under another password is not imported. */
    @Test
    public void keyUnderAnotherPasswordIsRefused() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        String alg = "PBEWithSHA1AndDESede";
        Cipher c = Cipher.getInstance(alg);
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec("right".toCharArray())),
                new PBEParameterSpec(new byte[8], 1000));
        byte[] encKey = new EncryptedPrivateKeyInfo(c.getParameters(), c.doFinal(kpg.generateKeyPair().getPrivate().getEncoded())).getEncoded();

        assertFalse(new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.DER)
                .importKey(encKey, "wrong".getBytes()));
    }
}
