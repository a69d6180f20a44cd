package com.velvefen.pcd.util.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An OBJECT IDENTIFIER (UNIVERSAL 6): its arcs, written in dotted form ("1.2.840.113549").
 */
public class ASN1Oid {
    private final long[] arcs;

    public ASN1Oid(long... arcs) {
        if (arcs.length < 2) {
            throw new IllegalArgumentException("an OID has at least two arcs");
        }
        // The array is copied, so later changes to the caller's array do not alter this OID.
        this.arcs = arcs.clone();
    }

    public ASN1Oid(String dotted) {
        // A part that is not a number throws NumberFormatException; "1..2" gives an empty part and
        // throws too.
        String[] parts = dotted.split("\\.");
        long[] a = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            a[i] = Long.parseLong(parts[i]);
        }
        if (a.length < 2) {
            throw new IllegalArgumentException("an OID has at least two arcs: " + dotted);
        }
        this.arcs = a;
    }

    /** Content octets: the first two arcs as 40*a+b, then each arc in base 128, high groups first. */
    public byte[] getContentOctets() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one value, e.g. 1.2.840 starts with 1*40+2 = 42.
        writeArc(out, arcs[0] * 40 + arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, arcs[i]);
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        // This counts the 7-bit groups: 840 needs two (6 and 72), and 0 still needs one.
        int groups = 1;
        for (long v = arc >>> 7; v != 0; v >>>= 7) {
            groups++;
        }
        for (int g = groups - 1; g >= 0; g--) {
            int octet = (int) ((arc >>> (7 * g)) & 0x7F);
            // Every group but the last carries the 0x80 continuation bit, e.g. 840 is written 0x86
            // 0x48.
            out.write(g == 0 ? octet : octet | 0x80);
        }
    }

    public static ASN1Oid readBER(BERDecoder decoder) throws IOException {
        if (decoder.isConstructed()) {
            throw new BERDecodingException(decoder, "OBJECT IDENTIFIER must be primitive");
        }
        byte[] content = ASN1OctetString.readBERAsByteArray(decoder);
        // A set high bit on the last octet means an arc was cut off.
        if (content.length == 0 || (content[content.length - 1] & 0x80) != 0) {
            throw new BERDecodingException(decoder, "Invalid OBJECT IDENTIFIER encoding");
        }
        List<Long> values = new ArrayList<Long>();
        long v = 0;
        for (byte b : content) {
            v = (v << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                values.add(v);
                v = 0;
            }
        }
        long first = values.get(0);
        // There is one more slot than values because the first value holds two arcs.
        long[] a = new long[values.size() + 1];
        // Below 80 the first value splits as first/40 and first%40 (42 gives 1.2). From 80 up, the
        // first arc is 2 and the rest goes to the second (100 gives 2.20).
        a[0] = first < 80 ? first / 40 : 2;
        a[1] = first - a[0] * 40;
        for (int i = 1; i < values.size(); i++) {
            a[i + 1] = values.get(i);
        }
        return new ASN1Oid(a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ASN1Oid && Arrays.equals(arcs, ((ASN1Oid) o).arcs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(arcs);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arcs.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(arcs[i]);
        }
        return sb.toString();
    }

    static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
        public ASN1TagValue getTag(Object recipe) {
            return ASN1TagValue.OBJECT_IDENTIFIER;
        }

        public int getValueLength(Object recipe) {
            return ((ASN1Oid) recipe).getContentOctets().length;
        }

        public void writeValue(DEREncoder enc, Object recipe) throws IOException {
            enc.write(((ASN1Oid) recipe).getContentOctets());
        }
    };
}
