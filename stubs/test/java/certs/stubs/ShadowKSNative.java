package certs.stubs;

import com.selvetra.ks.KSNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * Stands in for libKeySharp_Android_Core.so (the KSNative JNI signing core), which does not exist
 * here. It signs with the JDK's RSA over the decrypted PKCS#8 key it is given:
 * type 2 = SHA-1, any other = SHA-256 (the KCDSA/GPKI types 6 and 9 are refused, -1101).
 * The first argument of each sign call is the output buffer, the second the data (or digest);
 * the return value is the number of bytes written.
 * BriefSign*: a PKCS#1 v1.5 signature. CmsSign*: a CMS SignedData (RFC 5652) with the content
 * (CmsSign) or without it (the Hash forms), the signer certificate, and no signed attributes
 * except for the WithSigningTime forms, which sign contentType, messageDigest and signingTime.
 */
@Implements(KSNative.class)
public class ShadowKSNative {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public int BriefSign(byte[] out, byte[] data, byte[] key, int type) {
        try {
            return put(out, sign(algorithm(type), key, data));
        } catch (Exception e) {
            return -1101;
        }
    }

    @Implementation
    public int BriefSignHash(byte[] out, byte[] hash, byte[] key, int type) {
        try {
            return put(out, signDigest(type, key, hash));
        } catch (Exception e) {
            return -1101;
        }
    }

    @Implementation
    public int CmsSign(byte[] out, byte[] data, byte[] cert, byte[] key, int type) {
        try {
            return put(out, cms(type, data, cert, key, null, true));
        } catch (Exception e) {
            return -1101;
        }
    }

    @Implementation
    public int CmsSignWithSigningTime(byte[] out, byte[] data, byte[] cert, byte[] key, byte[] signingTime, int type) {
        try {
            return put(out, cms(type, data, cert, key, signingTime, true));
        } catch (Exception e) {
            return -1101;
        }
    }

    @Implementation
    public int CmsSignHash(byte[] out, byte[] hash, byte[] caCert, byte[] cert, byte[] key, int type) {
        try {
            return put(out, cmsDetached(type, hash, cert, key, null));
        } catch (Exception e) {
            return -1101;
        }
    }

    @Implementation
    public int CmsSignHashWithSigningTime(byte[] out, byte[] hash, byte[] cert, byte[] key, int type) {
        try {
            return put(out, cmsDetached(type, hash, cert, key, utcNow()));
        } catch (Exception e) {
            return -1101;
        }
    }

    private static String algorithm(int type) throws Exception {
        if (type == 6 || type == 9) throw new Exception("KCDSA");
        return type == 2 ? "SHA1withRSA" : "SHA256withRSA";
    }

    private static String digestName(int type) throws Exception {
        algorithm(type);
        return type == 2 ? "SHA-1" : "SHA-256";
    }

    private static byte[] digestOid(int type) {
        return type == 2 ? new byte[]{0x2b, 0x0e, 0x03, 0x02, 0x1a}
                : new byte[]{0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01};
    }

    private static PrivateKey key(byte[] pkcs8) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    private static byte[] sign(String alg, byte[] key, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initSign(key(key));
        s.update(data);
        return s.sign();
    }

    /** PKCS#1 v1.5 over a digest made elsewhere: RSA over DigestInfo. */
    private static byte[] signDigest(int type, byte[] key, byte[] hash) throws Exception {
        digestName(type);
        byte[] info = seq(cat(seq(cat(tlv(0x06, digestOid(type)), new byte[]{0x05, 0x00})), tlv(0x04, hash)));
        Signature s = Signature.getInstance("NONEwithRSA");
        s.initSign(key(key));
        s.update(info);
        return s.sign();
    }

    private static byte[] cms(int type, byte[] data, byte[] cert, byte[] key, byte[] signingTime, boolean attach) throws Exception {
        byte[] digest = MessageDigest.getInstance(digestName(type)).digest(data);
        byte[] signedAttrs = signingTime == null ? null : signedAttributes(digest, signingTime);
        byte[] signature = signedAttrs == null ? sign(algorithm(type), key, data)
                : sign(algorithm(type), key, signedAttrs);
        return signedData(type, attach ? data : null, cert, signedAttrs, signature);
    }

    private static byte[] cmsDetached(int type, byte[] hash, byte[] cert, byte[] key, byte[] signingTime) throws Exception {
        byte[] signedAttrs = signedAttributes(hash, signingTime == null ? utcNow() : signingTime);
        return signedData(type, null, cert, signedAttrs, sign(algorithm(type), key, signedAttrs));
    }

    private static final byte[] OID_DATA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x01};
    private static final byte[] OID_SIGNED_DATA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x02};
    private static final byte[] OID_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01};
    private static final byte[] OID_CONTENT_TYPE = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x03};
    private static final byte[] OID_MESSAGE_DIGEST = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x04};
    private static final byte[] OID_SIGNING_TIME = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x05};

    /** SET OF Attribute, DER (tag 0x31): the bytes signed; stored in SignerInfo as [0]. */
    private static byte[] signedAttributes(byte[] digest, byte[] signingTime) {
        byte[] ct = seq(cat(tlv(0x06, OID_CONTENT_TYPE), tlv(0x31, tlv(0x06, OID_DATA))));
        byte[] md = seq(cat(tlv(0x06, OID_MESSAGE_DIGEST), tlv(0x31, tlv(0x04, digest))));
        byte[] st = seq(cat(tlv(0x06, OID_SIGNING_TIME), tlv(0x31, tlv(0x17, signingTime))));
        return tlv(0x31, sortSet(ct, md, st));
    }

    private static byte[] signedData(int type, byte[] content, byte[] cert, byte[] signedAttrs, byte[] signature) throws Exception {
        byte[] digestAlg = seq(cat(tlv(0x06, digestOid(type)), new byte[]{0x05, 0x00}));
        byte[] encap = content == null ? seq(tlv(0x06, OID_DATA))
                : seq(cat(tlv(0x06, OID_DATA), tlv(0xa0, tlv(0x04, content))));
        byte[][] tbs = tbsParts(cert);
        byte[] sid = seq(cat(tbs[0], tbs[1]));
        byte[] attrs = signedAttrs == null ? new byte[0] : cat(new byte[]{(byte) 0xa0}, Arrays.copyOfRange(signedAttrs, 1, signedAttrs.length));
        byte[] signerInfo = seq(cat(cat(cat(tlv(0x02, new byte[]{1}), sid), cat(digestAlg, attrs)),
                cat(seq(cat(tlv(0x06, OID_RSA), new byte[]{0x05, 0x00})), tlv(0x04, signature))));
        byte[] sd = seq(cat(cat(tlv(0x02, new byte[]{1}), tlv(0x31, digestAlg)),
                cat(cat(encap, tlv(0xa0, cert)), tlv(0x31, signerInfo))));
        return seq(cat(tlv(0x06, OID_SIGNED_DATA), tlv(0xa0, sd)));
    }

    /** {issuer Name, serialNumber INTEGER} as whole DER elements, read from the certificate. */
    private static byte[][] tbsParts(byte[] cert) {
        int[] c = header(cert, 0);
        int[] tbs = header(cert, c[0]);
        int p = tbs[0];
        int[] e = header(cert, p);
        if ((cert[p] & 0xff) == 0xa0) {
            p = e[1];
            e = header(cert, p);
        }
        byte[] serial = Arrays.copyOfRange(cert, p, e[1]);
        p = e[1];
        p = header(cert, p)[1];
        int[] iss = header(cert, p);
        byte[] issuer = Arrays.copyOfRange(cert, p, iss[1]);
        return new byte[][]{issuer, serial};
    }

    /** {content start, end} of the DER element at off. */
    private static int[] header(byte[] b, int off) {
        int len = b[off + 1] & 0xff;
        int p = off + 2;
        if (len > 0x80) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) len = (len << 8) | (b[p++] & 0xff);
        }
        return new int[]{p, p + len};
    }

    private static byte[] utcNow() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date()).getBytes();
    }

    private static byte[] sortSet(byte[]... items) {
        byte[][] s = items.clone();
        Arrays.sort(s, (a, b) -> {
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                int d = (a[i] & 0xff) - (b[i] & 0xff);
                if (d != 0) return d;
            }
            return a.length - b.length;
        });
        byte[] r = new byte[0];
        for (byte[] x : s) r = cat(r, x);
        return r;
    }

    private static int put(byte[] out, byte[] value) {
        if (value.length > out.length) return -1101;
        System.arraycopy(value, 0, out, 0, value.length);
        return value.length;
    }

    public static byte[] seq(byte[] body) {
        return tlv(0x30, body);
    }

    public static byte[] tlv(int tag, byte[] v) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(tag);
        int len = v.length;
        if (len < 0x80) {
            o.write(len);
        } else if (len < 0x100) {
            o.write(0x81);
            o.write(len);
        } else if (len < 0x10000) {
            o.write(0x82);
            o.write(len >> 8);
            o.write(len);
        } else {
            o.write(0x83);
            o.write(len >> 16);
            o.write(len >> 8);
            o.write(len);
        }
        o.write(v, 0, len);
        return o.toByteArray();
    }

    public static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
