package certs.stubs;

import com.seltavel.cloud.core.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Stands in for libcloudcore.so (the Cloud NPKI core), which does not exist here.
 * Device key pairs are EC key pairs made with the JDK (bits 256 = P-256; public half X.509, private
 * half PKCS#8). The licence check has no vendor key to check against: it refuses every licence.
 */
@Implements(Native.class)
public class ShadowCloudNative {
    private KeyPair pair;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public int generateKeyPair(int bits) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(bits);
            pair = g.generateKeyPair();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    public byte[] getPubKey() {
        return pair == null ? null : pair.getPublic().getEncoded();
    }

    @Implementation
    public byte[] getPriKey() {
        return pair == null ? null : pair.getPrivate().getEncoded();
    }

    @Implementation
    public boolean verifyLicense(String apiKey, String appId, String customerId) {
        return false;
    }
}
