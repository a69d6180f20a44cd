package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK licence (ClientContext): only a licence signed by the licence key passes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SKLicenseTest {

    @Test
    public void licenceSignedByAnotherKeyIsRefused() {
        // Two fresh key pairs. Only the issuer's public key may accept the licence.
        SKSystemRSA issuer = new SKSystemRSA(SKSystemRSA.RSA2048);
        SKSystemRSA other = new SKSystemRSA(SKSystemRSA.RSA2048);
        SKLicense maker = new SKLicense();
        maker.setAppID("com.example.caller");
        maker.setCompanyID("example");
        String licence = maker.makeLicense(issuer);

        // The public key is passed as base64 of its binary form.
        assertTrue(new SKLicense().isValidLicense(licence, SKUtil.bin2b64(issuer.getBinPublicKey())));
        // Same licence, another key: it must be refused.
        assertFalse(new SKLicense().isValidLicense(licence, SKUtil.bin2b64(other.getBinPublicKey())));
    }
}
