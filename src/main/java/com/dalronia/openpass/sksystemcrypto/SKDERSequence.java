/*
 * Builds DER SEQUENCE encodings and splits DER data into elements. encode wraps the content, or
 * its arrays concatenated in order, with the SEQUENCE tag through encodeTLV. parse skips the outer
 * tag and length field and returns each child as its full TLV bytes, while decode walks
 * back-to-back TLVs from offset 0 and returns only their value bytes.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.util.Vector;

/*
 * DERSequnece codec
 */
public class SKDERSequence extends SKDERBase {

    /**
     * DER decode
     * SEQUENCE인 경우에 순차적으로 파싱할때쓰는 함수
     * @param bData
     * @return
     */
    public static Vector<byte[]> parse(byte[] bData) {
        int totalOffset = 0;

        Vector<byte[]> vtResult = new Vector<byte[]>();
        // For a long-form header such as 30 82 01 0A this skips 1 + 3 = 4 bytes.
        totalOffset += getLengthFieldLength(bData) + 1; //길이 + 시작 태그

        // The outer length is not consulted; children are read until the end of bData.
        while(totalOffset < bData.length) {
            int totalLength = getTotalLength(bData, totalOffset);
            byte[] value = new byte[totalLength];
            System.arraycopy(bData, totalOffset, value, 0, value.length);

            vtResult.add(value);

            totalOffset += totalLength;
        }

        return vtResult;
    }


    public static byte[] encode(byte[] bData) {
        return encodeTLV(SEQUENCE, bData);
    }

    public static byte[] encode(Vector<byte[]> vData){
        int totalLength = 0;
        for(int i = 0; i < vData.size(); i++) {
            totalLength += vData.get(i).length;
        }

        byte[] bData = new byte[totalLength];
        int offset = 0;
        for(int i = 0; i < vData.size(); i++) {
            byte[] temp = vData.get(i);
            System.arraycopy(temp, 0, bData, offset, temp.length);
            offset += temp.length;
        }
        return encode(bData);
    }

    /**
     * DER decode
     * TLV 구조인 경우에 context[n]으로 파싱할때쓰는 함수
     *
     * @param bData
     * @return
     */
    public static Vector<byte[]> decode(byte[] bData) {
        int offset = 0;
        int valueLength = 0;

        Vector<byte[]> vtResult = new Vector<byte[]>();

        while(offset < bData.length) {
            int headerLength = SKDERBase.getLengthFieldLength(bData, offset) + 1; //길이 + 시작 태그
            byte[] value = SKDERBase.getValue(bData, offset);

            // Reading stops at the first TLV that getValue cannot return, and any bytes after it
            // are dropped.
            if(value == null) {
                break;
            } else {
                valueLength += value.length;
                vtResult.add(value);
                // Moves to the next TLV, e.g. 02 01 05 advances offset by 2 + 1 = 3.
                offset += headerLength + valueLength;
                valueLength = 0;
            }
        }

        return vtResult;
    }
}
