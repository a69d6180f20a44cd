/*
 * Computes message digests of byte arrays or file contents and renders them as lowercase hex
 * strings, two characters per byte. The byte and file variants use the same hex loop, while
 * sha256File and md5Bytes fix the algorithm name. An unknown algorithm name makes
 * MessageDigest.getInstance throw NoSuchAlgorithmException.
 */
package com.telsarix.enginesdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {
    private static final String MD5_DIGEST_ALGORITHM = "MD5";
    private static final String SHA_256_DIGEST_ALGORITHM = "SHA-256";


    public static String digestBytes(byte[] encodeBytes, String digestAlgorithm) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
        StringBuilder byteToHex = new StringBuilder();
        // The whole array is hashed in one update. A null array throws NullPointerException when
        // its length is read.
        md.update(encodeBytes, 0, encodeBytes.length);
        byte[] bytes = md.digest();

        for (byte aByte : bytes) {
            // For %x, Formatter treats a negative Byte as unsigned, so -1 becomes ff and 10
            // becomes 0a. An MD5 result is therefore 32 characters and SHA-256 is 64.
            byteToHex.append(String.format("%02x", aByte));
        }

        return byteToHex.toString();
    }

    public static String digestFile(String filePath, String digestAlgorithm) throws IOException, NoSuchAlgorithmException {
        FileInputStream fis = null;

        try {

            File srcFile = new File(filePath);
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            byte[] dataBytes = new byte[1024];
            int nread = 0;
            StringBuilder byteToHex = new StringBuilder();

            // A missing file gives null rather than an exception, so callers must check for it. A
            // directory or unreadable file still throws IOException when opened.
            if (!srcFile.exists()) {
                return null;
            }
            fis = new FileInputStream(srcFile);
            // Reads in 1 KB chunks so the file is never held in memory, and hashes only the nread
            // bytes of each read.
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }

            byte[] bytes = md.digest();

            for (byte aByte : bytes) {
                byteToHex.append(String.format("%02x", aByte));
            }

            return byteToHex.toString();
        } finally {
            // The stream is closed on success and on failure, and an IOException from close
            // propagates to the caller.
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static String sha256File(String filePath) throws IOException, NoSuchAlgorithmException {
        return digestFile(filePath, SHA_256_DIGEST_ALGORITHM);
    }

    public static String md5Bytes(byte[] encodeByte) throws NoSuchAlgorithmException {
        return digestBytes(encodeByte, MD5_DIGEST_ALGORITHM);
    }

}
