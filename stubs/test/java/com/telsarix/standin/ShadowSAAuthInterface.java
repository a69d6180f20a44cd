package com.telsarix.standin;

import com.telsarix.v3mobileplus.smartauth.SAAuthInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for libauthenticator.so (the SmartAuth OTP engine behind SAAuthInterface), which does
 * not exist here. It holds one secret seed it is given and answers the
 * token (slot 4) and code (slot 7) slots with a time-based one-time password (RFC 6238: HMAC-SHA1,
 * 30-second steps, 6 digits) computed with the JDK's HMAC. The other slots answer the user values it
 * is given; unknown slots answer "".
 */
@Implements(SAAuthInterface.class)
public class ShadowSAAuthInterface {
    private static byte[] seed = new byte[0];
    /** Milliseconds since the epoch used for the time step; negative means the system clock. */
    private static long clockMillis = -1;
    private static final Map<Integer, String> userValues = new HashMap<>();

    @Resetter
    public static void reset() {
        seed = new byte[0];
        clockMillis = -1;
        userValues.clear();
    }

    public static void setSeed(byte[] secret) {
        seed = secret.clone();
    }

    public static void setClockMillis(long millis) {
        clockMillis = millis;
    }

    public static void setUserValue(int slot, String value) {
        userValues.put(slot, value);
    }

    /** Selects the provider (slot 1); the stand-in holds one seed, so nothing changes. */
    @Implementation
    protected void reqAuthSet(int slot, int value) {
    }

    @Implementation
    protected String reqAuthVal(int slot) {
        if (slot == 4 || slot == 7) {
            long now = clockMillis >= 0 ? clockMillis : System.currentTimeMillis();
            return totp(now / 1000 / 30);
        }
        String value = userValues.get(slot);
        return value != null ? value : "";
    }

    private static String totp(long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.length > 0 ? seed : new byte[1], "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
