package com.igaworks.dfinery.internal.logging;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the phone number (MSISDN) that is sent to Dfinery as the LINE_USER_ID identity:
 * HMAC-SHA256 of the number, as lower-case hex. The signing key is not part of this program and
 * none is made up here: it signs only with a key handed in through {@link #setKey(byte[])}; without
 * one, {@link #sign(String)} returns null, and the callers (V3MPApplication,
 * RequestPhonePermissionActivity) then set no identity.
 */
public final class MsisdnSigner {
    private static volatile byte[] key;

    private MsisdnSigner() {
    }

    public static void setKey(byte[] signingKey) {
        // Copied, so later changes to the caller's array do not alter the key; an empty array
        // clears the key, as null does.
        key = signingKey == null || signingKey.length == 0 ? null : signingKey.clone();
    }

    /** The signed number, or null when no key was given or the number is empty. */
    public static String sign(String msisdn) {
        // Read once into a local, so a concurrent setKey cannot swap the key during one signature.
        byte[] k = key;
        if (k == null || msisdn == null || msisdn.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(k, "HmacSHA256"));
            byte[] digest = mac.doFinal(msisdn.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x pads each byte to two digits, so the 32-byte digest always gives 64 hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Any failure here also yields null, the same result as having no key.
            return null;
        }
    }
}
