package com.seltavel.cloud.core;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An X.509 certificate as the cloud client describes it: DNs as "cn=..,ou=..,o=..,c=.." (keys in
 * lower case, most specific first), the serial as space-separated lower-case hex, the first
 * certificate policy OID in dotted form, and dates as "yyyy-MM-dd HH:mm:ss" in the device's zone.
 */
public class Certificate {
    private final X509Certificate cert;

    public Certificate(byte[] encoded) throws Exception {
        cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    public String getSubjectDn() {
        return dn(cert.getSubjectX500Principal().getName());
    }

    public String getIssuerDn() {
        return dn(cert.getIssuerX500Principal().getName());
    }

    /**
     * Two's-complement bytes of the serial, so a leading 00 appears when the top bit is set: 128
     * gives "00 80".
     */
    public String getSerialNumberHex() {
        byte[] b = cert.getSerialNumber().toByteArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    /** The first policy of the certificatePolicies extension, or "" without one. */
    public String getOID() {
        byte[] ext = cert.getExtensionValue("2.5.29.32");
        if (ext == null) return "";
        // OCTET STRING { SEQUENCE OF { SEQUENCE { OID ... } } }
        int p = skipHeader(ext, 0);
        p = skipHeader(ext, p);
        p = skipHeader(ext, p);
        // 0x06 is the DER OBJECT IDENTIFIER tag; anything else gives "".
        if (ext[p] != 0x06) return "";
        int len = ext[p + 1] & 0xff;
        return com.selvetra.ks.KSCertificate2.dotted(java.util.Arrays.copyOfRange(ext, p + 2, p + 2 + len));
    }

    public String getNotBefore() {
        // A new formatter per call, since a SimpleDateFormat must not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cert.getNotBefore());
    }

    public String getNotAfter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cert.getNotAfter());
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    private static int skipHeader(byte[] b, int off) {
        // Returns the offset past a tag and its length bytes: length 0x0a skips 2 bytes, length
        // 0x82 skips 4.
        int len = b[off + 1] & 0xff;
        return len > 0x80 ? off + 2 + (len & 0x7f) : off + 2;
    }

    /** RFC 2253 text with each attribute key in lower case: "CN=A,O=B" gives "cn=A,o=B". */
    private static String dn(String rfc2253) {
        StringBuilder sb = new StringBuilder();
        boolean key = true;
        boolean escaped = false;
        // Keys run up to '='; values run to an unescaped ',', so "CN=A\,B,O=C" gives
        // "cn=A\,B,o=C".
        for (char c : rfc2253.toCharArray()) {
            if (key) {
                sb.append(Character.toLowerCase(c));
                if (c == '=') key = false;
            } else {
                sb.append(c);
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == ',') {
                    key = true;
                }
            }
        }
        return sb.toString();
    }
}
