package com.dalronia.openpasscore.FIDO.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64url without padding, as FIDO UAF messages carry binary fields. */
public class Base64Url {

    public static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /** Malformed text is reported as an IOException. */
    public static byte[] decode(String text) throws IOException {
        try {
            // Surrounding whitespace is trimmed, and the URL decoder also accepts input that still
            // has '=' padding.
            return Base64.getUrlDecoder().decode(text.trim().getBytes(StandardCharsets.US_ASCII));
        } catch (IllegalArgumentException e) {
            throw new IOException("not base64url: " + e.getMessage());
        }
    }
}
