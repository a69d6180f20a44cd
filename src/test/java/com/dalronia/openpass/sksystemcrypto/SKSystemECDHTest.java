package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import org.junit.Test;

/** The ECDH key agreement of the app-to-app and gateway channels. */
public class SKSystemECDHTest {

    /** A key pair given through setKeyPair agrees with a peer's raw public point. */
    @Test
    public void givenKeyPairAgreesWithPeerPoint() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec(SKSystemECDH.EC_SECP256R1));
        KeyPair kp = kpg.generateKeyPair();
        SKSystemECDH me = new SKSystemECDH();
        me.setKeyPair(kp.getPublic(), kp.getPrivate());

        SKSystemECDH peer = new SKSystemECDH(SKSystemECDH.EC_SECP256R1);
        assertEquals(0, me.makeECDHWithBinPublicKey(peer.getBinMyPublickKey()));
    }
}
