/*
 * Provides byte-level helpers: message digests, AES encryption with a key taken from a string, and
 * rebuilding a string from a map of character positions. Hashing and encryption send every
 * failure, checked JDK exceptions included, through rethrow, so callers get the original exception
 * without declaring it. sha1Hash is a UTF-8 wrapper over hash. The class holds no state apart from
 * an empty companion instance.
 */
package com.igaworks.dfinery.internal.crypto2;

import android.util.SparseArray;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.CharsKt;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    public static final Companion2 companion = new Companion2((DefaultConstructorMarker) null);

    public final byte[] hash(byte[] input, String algorithm) {
        try {
            Intrinsics.checkNotNullParameter(input, "input");
            Intrinsics.checkNotNullParameter(algorithm, "algorithm");
            // An unrecognised algorithm name makes getInstance throw NoSuchAlgorithmException,
            // which reaches the caller unchanged through rethrow.
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(input);
            byte[] digestBytes = messageDigest.digest();
            Intrinsics.checkNotNullExpressionValue(digestBytes, "digest(...)");
            return digestBytes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final class Companion2 {
        public Companion2() {
        }

        public /* synthetic */ Companion2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final byte[] encryptAes(byte[] source, String userKey) {
        try {
            Intrinsics.checkNotNullParameter(source, "plain");
            Intrinsics.checkNotNullParameter(userKey, "userKey");
            Charset charSet = Charsets.UTF_8;
            // The key is the raw UTF-8 bytes of userKey, so it must encode to 16, 24 or 32 bytes;
            // any other length makes init throw InvalidKeyException.
            byte[] keyBytes = userKey.getBytes(charSet);
            Intrinsics.checkNotNullExpressionValue(keyBytes, "getBytes(...)");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = cipher.doFinal(source);
            Intrinsics.checkNotNullExpressionValue(encryptedBytes, "doFinal(...)");
            return encryptedBytes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final String unscramble(String originMessage, String indexes) {
        Intrinsics.checkNotNullParameter(originMessage, "value");
        if (indexes == null) {
            return null;
        }
        int scrLen = indexes.length();
        SparseArray sparseArray = new SparseArray();
        int i = 0;
        // Each hex digit in indexes names the output position of the originMessage character at
        // the same index: for "bca" with "120", 'b' goes to 1, 'c' to 2 and 'a' to 0.
        // originMessage must be at least as long as indexes, or substring throws.
        while (i < scrLen) {
            int jumbleStrIdx = i + 1;
            String indexChar = indexes.substring(i, jumbleStrIdx);
            Intrinsics.checkNotNullExpressionValue(indexChar, "substring(...)");
            int idx = Integer.parseInt(indexChar, CharsKt.checkRadix(16));
            String value = originMessage.substring(i, jumbleStrIdx);
            Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
            sparseArray.put(idx, value);
            i = jumbleStrIdx;
        }
        StringBuilder resultBuilder = new StringBuilder();
        // Reading positions 0 to length-1 in order gives "abc" for the example. A position no
        // digit names returns null from SparseArray and is appended as the text "null", and a
        // repeated digit keeps the last character stored.
        for (int position = 0; position < scrLen; position++) {
            resultBuilder.append((String) sparseArray.get(position));
        }
        return resultBuilder.toString();
    }

    public final byte[] sha1Hash(String input) {
        // A null input is returned as null instead of being hashed.
        if (input == null) {
            return null;
        }
        Charset charSet = Charsets.UTF_8;
        byte[] digestBytes = input.getBytes(charSet);
        Intrinsics.checkNotNullExpressionValue(digestBytes, "getBytes(...)");
        return hash(digestBytes, "SHA1");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast checks nothing and the original throwable propagates. The
        // RuntimeException return type only lets callers write throw rethrow(...) to end a method.
        throw (T) thrown;
    }
}
