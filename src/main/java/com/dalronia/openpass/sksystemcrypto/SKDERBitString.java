/*
 * Encodes DER BIT STRING values by passing content bytes to encodeTLV with the BITSTRING tag; the
 * list form first concatenates its arrays in order, e.g. arrays of 2 and 3 bytes give 5 content
 * bytes.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.util.Vector;

/*
 * DERBitString codec
 */
public class SKDERBitString extends SKDERBase {

    /**
     * Bytes are used verbatim as content, so any unused-bits octet must already lead bData.
     */
    public static byte[] encode(byte[] bData) {
        return encodeTLV(BITSTRING, bData);
    }

    public static byte[] encode(Vector<byte[]> vData){
        int nTotalLength = 0;
        for(int i = 0; i < vData.size(); i++) {
            nTotalLength += vData.get(i).length;
        }

        byte[] bData = new byte[nTotalLength];
        int nOffset = 0;
        for(int i = 0; i < vData.size(); i++) {
            byte[] temp = vData.get(i);
            System.arraycopy(temp, 0, bData, nOffset, temp.length);
            nOffset += temp.length;
        }
        return encode(bData);
    }
}
