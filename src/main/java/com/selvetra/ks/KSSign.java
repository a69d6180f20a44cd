package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.ProtectedData;

import java.util.Arrays;

/**
 * Signing with a certificate kept on the device: each call reads the certificate's key file,
 * opens it with the password and signs through KSNative (signed data, brief signature,
 * Zenvotro-format signatures, with or without the data hashed beforehand). A negative result of
 * the engine is thrown as KSException with that code (-1001: wrong password).
 */
public class KSSign {

    private static final int HEADROOM = 4096;

    private interface Op {
        int run(byte[] out, byte[] pw);
    }

    private static byte[] sign(int dataLength, ProtectedData password, Op op) throws KSException {
        byte[] pw = password.getData();
        byte[] out = new byte[dataLength + HEADROOM];
        try {
            int n = op.run(out, pw);
            if (n < 0) {
                throw new KSException(n);
            }
            return Arrays.copyOf(out, n);
        } finally {
            password.clear();
        }
    }

    public static byte[] cmsSign(KSCertificate cert, byte[] data, ProtectedData password) throws KSException {
        return sign(data.length, password, (out, pw) -> KSNative.getInstance().CMSByteSign(out, data, cert.getPath(), pw));
    }

    public static byte[] cmsSignWithSigningTime(KSCertificate cert, byte[] data, ProtectedData password, byte[] signingTime) throws KSException {
        return sign(data.length, password, (out, pw) -> KSNative.getInstance().CMSByteSignWithSigningTime(out, data, cert.getPath(), pw, signingTime));
    }

    public static byte[] cmsSignHash(KSCertificate cert, byte[] hash, byte[] data, ProtectedData password) throws KSException {
        return sign(hash.length + (data == null ? 0 : data.length), password, (out, pw) -> KSNative.getInstance().CMSByteSignHash(out, hash, data, cert.getPath(), pw));
    }

    public static byte[] cmsSignHashWithSigningTime(KSCertificate cert, byte[] hash, ProtectedData password) throws KSException {
        return sign(hash.length, password, (out, pw) -> KSNative.getInstance().CMSByteSignHashWithSigningTime(out, hash, cert.getPath(), pw));
    }

    public static byte[] briefSign(KSCertificate cert, byte[] data, ProtectedData password) throws KSException {
        return sign(data.length, password, (out, pw) -> KSNative.getInstance().BriefByteSign(out, data, cert.getPath(), pw));
    }

    public static byte[] briefSignHash(KSCertificate cert, byte[] hash, ProtectedData password) throws KSException {
        return sign(hash.length, password, (out, pw) -> KSNative.getInstance().BriefByteSignHash(out, hash, cert.getPath(), pw));
    }

    public static byte[] zenvotroSign(KSCertificate cert, byte[] data, ProtectedData password) throws KSException {
        return sign(data.length, password, (out, pw) -> KSNative.getInstance().ZenvotroByteSign(out, data, cert.getPath(), pw));
    }

    public static byte[] zenvotroBriefSign(KSCertificate cert, byte[] data, ProtectedData password) throws KSException {
        return sign(data.length, password, (out, pw) -> KSNative.getInstance().ZenvotroByteBriefSign(out, data, cert.getPath(), pw));
    }

    public static byte[] zenvotroSignHash(KSCertificate cert, byte[] hash, byte[] data, ProtectedData password) throws KSException {
        return sign(hash.length + (data == null ? 0 : data.length), password, (out, pw) -> KSNative.getInstance().ZenvotroByteSignHash(out, hash, data, cert.getPath(), pw));
    }
}
