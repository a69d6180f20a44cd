package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Signature checks of the FIDO/protocol crypto helper. */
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
}
