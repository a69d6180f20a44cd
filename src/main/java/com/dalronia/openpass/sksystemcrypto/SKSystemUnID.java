/*
 * Derives an identifier by joining the UTF-8 bytes of two strings and a fixed five-byte suffix,
 * hashing the result with SKSystemHash set to "SHA256", and returning the digest as Base64. Each
 * intermediate array is zeroed once it has been used.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.UnsupportedEncodingException;

public class SKSystemUnID extends SKDefine  {

    private static final byte[] RANDOM_BYTES = { 0x01, 0x02, 0x03, 0x04, 0x05 };
    private static final int IterationCount = 1;

    public static String makeUnID(String unCode, String idn) {
        byte[] output = null;
        byte[] buffer = null;
        SKSystemHash skSystemHash = new SKSystemHash("SHA256");
        try {
            byte[] unCodeBytes = unCode.getBytes("utf-8");
            byte[] idnBytes = idn.getBytes("utf-8");

            // The layout is unCode bytes, then idn bytes, then the suffix, so "ab" and "c" give 2
            // + 1 + 5 = 8 bytes.
            byte[] unidData = new byte[unCodeBytes.length + idnBytes.length + RANDOM_BYTES.length];
            System.arraycopy(unCodeBytes, 0, unidData, 0, unCodeBytes.length);
            System.arraycopy(idnBytes, 0, unidData, unCodeBytes.length, idnBytes.length);
            System.arraycopy(RANDOM_BYTES, 0, unidData, unCodeBytes.length + idnBytes.length, RANDOM_BYTES.length);

            memset(unCodeBytes);
            memset(idnBytes);

            buffer = unidData;
            // With IterationCount 1 this hashes once; each pass zeroes its input before the digest
            // becomes the next input.
            for (int i = 0; i < IterationCount; i++) {
                output = skSystemHash.doHash(buffer);
                memset(buffer);
                buffer = output;
            }
            return SKUtil.bin2b64(buffer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void memset(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
    }

}
