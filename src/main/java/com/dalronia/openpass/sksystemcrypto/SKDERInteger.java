/*
 * Encodes DER INTEGER values with encodeTLV, either from raw content bytes or from a BigInteger's
 * minimal two's-complement bytes, e.g. 128 gives 00 80.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.math.BigInteger;

/*
 * DERInteger codec
 */
public class SKDERInteger extends SKDERBase {

    public static byte[] encode(byte[] bData) {
        return encodeTLV(INTEGER, bData);
    }

    public static byte[] encode(BigInteger bigInt) {
        byte[] bData = bigInt.toByteArray();

        return encode(bData);
    }
}
