package com.selvetra.ks;

import java.io.ByteArrayOutputStream;

/**
 * MyData (identity-verification) structures signed by the certificate. UCPIDRequestInfo is the
 * DER SEQUENCE the user signs to let a service obtain the chosen identity items:
 * { userAgreement UTF8String, userAgreeInfo BIT STRING {realName(0), gender(1), nationalInfo(2),
 * birthDate(3), ci(4)}, ucpidNonce OCTET STRING, ispUrlInfo IA5String }.
 */
public class KSMyData {

    public static byte[] UCPIDRequestInfo(boolean realName, boolean gender, boolean nationalInfo,
                                          boolean birthDate, boolean ci, byte[] ucpidNonce,
                                          byte[] userAgreement, byte[] ispUrlInfo) {
        int bits = (realName ? 0x80 : 0) | (gender ? 0x40 : 0) | (nationalInfo ? 0x20 : 0)
                | (birthDate ? 0x10 : 0) | (ci ? 0x08 : 0);
        // Named-bit string in DER: trailing zero bits are dropped and counted in the first octet.
        byte[] agreeInfo;
        if (bits == 0) {
            agreeInfo = new byte[]{0};
        } else {
            int unused = Integer.numberOfTrailingZeros(bits);
            agreeInfo = new byte[]{(byte) unused, (byte) bits};
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        write(body, tlv(0x0C, userAgreement));
        write(body, tlv(0x03, agreeInfo));
        write(body, tlv(0x04, ucpidNonce));
        write(body, tlv(0x16, ispUrlInfo));
        return tlv(0x30, body.toByteArray());
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else if (len < 0x10000) {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len);
        } else {
            out.write(0x83);
            out.write(len >> 16);
            out.write(len >> 8);
            out.write(len);
        }
        write(out, value);
        return out.toByteArray();
    }
}
