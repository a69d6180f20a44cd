/*
 * Builds and parses single DER tag-length-value elements on byte arrays. To encode, encodeTLV
 * writes the one-byte tag, then the length produced by encodeLengthField, then the payload; a bit
 * string also gets a leading zero byte that is counted in the length. To decode,
 * getLengthFieldLength and getValueLength both read the byte right after the tag at a given
 * offset. getValue and getTotalLength combine those two results to slice out the contents or to
 * find where the next element starts. All methods are static and keep no state, and tags are
 * assumed to take exactly one byte.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/*
 * DER エンコード・デコード
 *
 *	tag : identifier type(ASN.1)
 *	value : contents
 *	length : length of contents
 *
 *	encoding data formatting : DER(Distinguished Encoding Rules)
 *
 */
public class SKDERBase {
    /**
     * Tag bytes that encodeTLV writes as the first byte of an element; of these, only BITSTRING
     * changes how the length and contents are written.
     */
    public static final byte BOOLEAN = (byte) 1;
    public static final byte INTEGER = (byte) 2;
    public static final byte BITSTRING = (byte) 3;
    public static final byte OCTETSTRING = (byte) 4;
    public static final byte NULL = (byte) 5;
    public static final byte OID = (byte) 6;
    public static final byte PRINTABLESTRING = (byte) 19;
    /**
     * 48 is 0x30, which is tag number 16 with the constructed bit 0x20 set, the form DER uses for
     * SEQUENCE.
     */
    public static final byte SEQUENCE = (byte) 48;
    public static final byte NUMERICSTRING = (byte) 10;
    public static final byte IA5STRING = (byte) 22;
    public static final byte VISIBLESTRING = (byte) 26;

    /**
     * DER encode
     * length field(정해진 길이 이상인 경우)을 인코딩한다.
     *
     * @param len
     * @return
     */
    public static byte[] encodeLengthField(int len) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        // Lengths below 127 use the short form, a single byte holding the length itself; 127 and
        // above take the long form.
        if(len < 127){
            // 미만은 자릿수 표시 없이
            bao.write((byte)len);
        } else {
            try {
                // 이상은 다음 byte부터 유효자리수와 자릿수를 표현한다.
                byte[] byteLength = BigInteger.valueOf(len).toByteArray();
                // toByteArray is two's complement, so a value whose top bit is set gains a leading
                // 0x00 sign byte, and dropping it keeps only magnitude bytes. Example: 200 gives
                // {0x00, 0xC8}, trimmed to {0xC8} and written as 0x81 0xC8; 300 gives {0x01,
                // 0x2C}, written as 0x82 0x01 0x2C.
                if(byteLength.length > 1 && byteLength[0] == 0) {
                    byteLength = Arrays.copyOfRange(byteLength, 1, byteLength.length);
                }

                // The first long-form byte has the high bit set, and its low bits count how many
                // length bytes follow.
                bao.write(byteLength.length + 0x80); // 자릿수
                bao.write(byteLength); //유효자리
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the caller gets null instead of a partial length.
                bao = null;
            }
        }

        if(bao != null) {
            return bao.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * DER encode
     * TLV encoding (TLV 구조로 DER 인코딩)
     *
     * @param tag
     * @param data
     * @return
     */
    public static byte[] encodeTLV(byte tag, byte[] data) {
        return encodeTLV(tag, data.length, data);
    }

    /**
     * TLV(Tag Length Value) encode
     *
     * @param nTag
     * @param nDataLength
     * @param bData
     * @return
     */
    public static byte[] encodeTLV(byte nTag, int nDataLength, byte[] bData) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            bao.write(nTag);

            // BIT STRING contents begin with a count of unused bits in the last byte, always
            // written as 0 here and included in the length, so 3 data bytes encode as 03 04 00
            // followed by the 3 bytes.
            if(nTag == BITSTRING) {
                bao.write(encodeLengthField(nDataLength+1)); // unused bits 계산
                bao.write(0x00); // unused bits
            }else {
                // nDataLength is written as given and is not compared with bData.length; the
                // two-argument overload passes data.length.
                bao.write(encodeLengthField(nDataLength));
            }

            bao.write(bData);
        } catch (IOException e) {
            e.printStackTrace();
            bao = null;
        }

        if(bao != null) {
            return bao.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * DER decode
     * length field 길이 반환
     *
     * @return LengthField length
     */
    public static int getLengthFieldLength(byte[] DERData) {
        return getLengthFieldLength(DERData, 0);
    }

    public static int getLengthFieldLength(byte[] DERData, int offset) {
        int value;
        int lengthFieldLength = 0;

        // This is the byte after the single tag byte: up to 127 it is a short-form length, above
        // that its low seven bits count the length bytes that follow.
        value = DERData[offset+1] & 0xFF; //TAG 다음에 있는 LENGTH값

        if (value > 127){ // value가 127 초과이면(즉, 129, 130, 131, ...) 유효비트(첫 bit가 1)
            // The result counts the initial byte plus the bytes after it, so 0x82 (130) gives 130
            // - 128 + 1 = 3.
            lengthFieldLength = value - 128 + 1; // -128 한 번 더 해주면 DATA 길이값(encoding length만큼) + 1(LENGTH 값 자체 길이)
        } else if (value <= 127){
            lengthFieldLength = 1; // 표준이면
        }

        return lengthFieldLength;
    }

    /**
     * DER decode
     * 전체 길이 반환(TAG + LENGTH + VALUE)
     *
     * @param DERData
     * @return
     */
    public static int getTotalLength(byte[] DERData){
        return getTotalLength(DERData, 0);
    }

    public static int getTotalLength(byte[] DERData, int offset) {
        int valueLength = getValueLength(DERData, offset);
        int lengthFieldLength = getLengthFieldLength(DERData, offset);

        // One tag byte plus the length field plus the contents: 30 82 01 2C gives 1 + 3 + 300 =
        // 304, which is the distance from offset to the next element.
        return 1 + lengthFieldLength + valueLength;
    }

    /**
     * DER decoe
     * 내부 데이터(VALUE값) 추출
     *
     * @param DERData
     * @return data
     */
    public static byte[] getValue(byte[] DERData) {
        return getValue(DERData, 0);
    }

    public static byte[] getValue(byte[] DERData, int offset) {
        int lengthFieldLength = getLengthFieldLength(DERData, offset);
        int valueLength = getValueLength(DERData, offset);

        byte[] value = new byte[valueLength];

        // Contents start after the tag and the whole length field; if the array is shorter than
        // the declared length, arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(DERData, offset + 1 + lengthFieldLength, value, 0, valueLength);

        return value;
    }

    /**
     * DER decoe
     * VALUE의 길이값만 반환한다. (LENGTH 필드의 encoding 길이 제외, DATA길이만 계산)
     *
     * @param DERData
     * @return
     */
    public static int getValueLength(byte[] DERData) {
        return getValueLength(DERData, 0);
    }

    public static int getValueLength(byte[] DERData, int offset) {
        int LengthFieldLength;
        int value = 0;

        LengthFieldLength = DERData[offset+1] & 0xFF;

        if(LengthFieldLength > 127) { //유효비트가 1인경우(encoding length는 표준을 기준으로 대부분 2~3)
            for(int i = 0; i < (LengthFieldLength - 128); i++) { //encoding length 길이만큼 loop
                // Long-form bytes are read big-endian: for 82 01 2C the value becomes 1, then (1
                // << 8) + 0x2C = 300. Four bytes with a high first byte make the int negative, and
                // any further bytes shift earlier ones out.
                value = (value << 8) + (DERData[offset+i+2] & 0xFF); //encoding된 데이터를 팩킹(byte[n] -> int)
            }
        } else {
            // In short form the byte itself is the length.
            value = LengthFieldLength;
        }

        return value;
    }
}
