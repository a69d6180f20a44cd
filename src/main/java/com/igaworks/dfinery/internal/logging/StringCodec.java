/*
 * Static string helpers: sha256Hex hashes text and formats each digest byte through toHex, and
 * urlEncode form-encodes text, returning it unchanged if encoding fails.
 */
package com.igaworks.dfinery.internal.logging;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class StringCodec {

    // SHA-256 digest of the string, as lowercase hex
    public static final String sha256Hex(String str) throws NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(str, "<this>");
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // Hashing the UTF-8 bytes gives the same digest whatever the platform charset is.
        byte[] input = messageDigest.digest(str.getBytes(Charsets.UTF_8));
        Intrinsics.checkNotNullExpressionValue(input, "digest(...)");

        // An empty separator, prefix and postfix with limit -1 join all 32 digest bytes without
        // truncation, giving 64 hex characters.
        return ArraysKt.joinToString(input, "", "", "", -1, "...", (Function1<Byte, CharSequence>) value -> toHex(value));
    }

    public static final CharSequence toHex(byte v) {
        // The formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes
        // "0a"; the width of two keeps the leading zero.
        String hex = String.format("%02x", new Object[]{v});
        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
        return hex;
    }


    public static final String urlEncode(String pureUrl) {
        Intrinsics.checkNotNullParameter(pureUrl, "<this>");

        try {
            // Form encoding turns "a b&c" into "a+b%26c", with spaces as plus signs.
            String encodedUrl = URLEncoder.encode(pureUrl, "UTF-8");
            Intrinsics.checkNotNull(encodedUrl);

            return encodedUrl;
        } catch (Exception e) {
            return pureUrl;
        }
    }
}
