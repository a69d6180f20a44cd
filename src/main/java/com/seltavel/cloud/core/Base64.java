package com.seltavel.cloud.core;

/**
 * Base64 with the standard alphabet and '=' padding. encodingTable maps a 6-bit value to its
 * character, and decodeTable, filled in the static block, maps an ASCII character back to its
 * value. Encoding packs each 3 input bytes into 4 characters and pads the last group. Both
 * decoders size their output from the trailing '=' signs, unpack full quartets in a loop, then
 * handle the final quartet by its padding. Empty input returns null. The String decoder also
 * returns null on index errors, while the byte[] decoder lets them propagate.
 */
public class Base64 {

    /**
     * 64 entries; the index is the 6-bit value, so 0 is 'A', 26 is 'a', 52 is '0' and 63 is '/'.
     */
    public static final byte [] encodingTable = {
            (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F',
            (byte)'G', (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L',
            (byte)'M', (byte)'N', (byte)'O', (byte)'P', (byte)'Q', (byte)'R',
            (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X',
            (byte)'Y', (byte)'Z',
            (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f',
            (byte)'g', (byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l',
            (byte)'m', (byte)'n', (byte)'o', (byte)'p', (byte)'q', (byte)'r',
            (byte)'s', (byte)'t', (byte)'u', (byte)'v',
            (byte)'w', (byte)'x', (byte)'y', (byte)'z',
            (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5',
            (byte)'6', (byte)'7', (byte)'8', (byte)'9',
            (byte)'+', (byte)'/'
    };
    /**
     * Indexed by character code, 0 to 127; characters outside the alphabet keep 0, the same value
     * as 'A', so they decode silently as 'A'.
     */
    public static final byte [] decodeTable = new byte[128];

    static {
        for (int i=(byte)'A'; i<=(byte)'Z'; i++)
            decodeTable[i] = (byte) (i - (byte)'A');
        for (int i=(byte)'a'; i<=(byte)'z'; i++) {
            decodeTable[i] = (byte) (i - (byte)'a' + 26);
        }
        for (int i=(byte)'0'; i<=(byte)'9'; i++) {
            decodeTable[i] = (byte) (i - (byte)'0' + 52);
        }
        decodeTable[(byte)'+'] = 62;
        decodeTable[(byte)'/'] = 63;
    }

    public static byte [] encode (byte [] in) {
        // An array length is never negative, so only empty input reaches the null return.
        if (in.length == 0 || in.length < 0)
            return null;
        // Size is ceil(n/3) * 4: 3 bytes give 4 characters and 4 bytes give 8.
        byte [] out = new byte[(in.length % 3 == 0 ? in.length * 4 / 3 : (in.length / 3 + 1) * 4) ];

        // Only complete 3-byte groups are handled in the loop; the 1 or 2 leftover bytes are
        // padded below.
        int maxlen = in.length - (in.length % 3);
        for (int i=0, j=0; i<maxlen; i+=3, j+=4) {
            int t1 = in[i] & 0xff;
            int t2 = in[i+1] & 0xff;
            int t3 = in[i+2] & 0xff;
            // Masking with 0xff stops sign extension; "Man" (77, 97, 110) splits into 19, 22, 5
            // and 46, which encode as "TWFu".
            out[j] = encodingTable[(t1>>>2) & 0x3f];
            out[j+1] = encodingTable[((t1 << 4) | (t2>>>4)) & 0x3f];
            out[j+2] = encodingTable[((t2<<2) | (t3>>>6)) & 0x3f];
            out[j+3] = encodingTable[t3 & 0x3f];
        }
        // One leftover byte gives two characters, with its low bits zero-filled, then "=="; "M"
        // encodes as "TQ==".
        if (in.length % 3 == 1) {
            int t2 = in[in.length-1] & 0xff;
            out[out.length-4] = encodingTable[(t2>>>2) & 0x3f];
            out[out.length-3] = encodingTable[(t2 << 4) & 0x3f];
            out[out.length-2] = '=';
            out[out.length-1] = '=';
        } else if (in.length % 3 == 2) {
            int t2 = in[in.length-2] & 0xff;
            int t3 = in[in.length-1] & 0xff;
            out[out.length-4] = encodingTable[(t2>>>2) & 0x3f];
            out[out.length-3] = encodingTable[((t2<<4) | (t3>>>4)) & 0x3f];
            out[out.length-2] = encodingTable[(t3 << 2) & 0x3f];
            out[out.length-1] = '=';
        }
        return out;
    }

    public static byte [] decode (String in) {
        int len;
        // Inputs of length 1 make charAt(len - 2) go out of range, which the catch turns into
        // null.
        if ((len = in.length()) == 0 || len < 0) return null;
        byte [] out;
        try {
            // Assumes the length is a multiple of 4; for length 8, "==" gives 4 bytes, "=" gives 5
            // and no padding gives 6, so "TWFuTQ==" decodes to 4 bytes.
            if (in.charAt(len-2) == '=') out = new byte[(len/4 -1) * 3 + 1];
            else if (in.charAt(len-1) == '=') out = new byte[(len/4 -1) * 3 + 2];
            else out = new byte[(len/4) * 3];
            int i,j;
            // Stops before the last quartet, which is decoded below according to its padding.
            for (i=0, j=0; i<len-4; i+=4,j+=3) {
                byte t1 = decodeTable[in.charAt(i)];
                byte t2 = decodeTable[in.charAt(i+1)];
                byte t3 = decodeTable[in.charAt(i+2)];
                byte t4 = decodeTable[in.charAt(i+3)];

                // Values are 0 to 63, so t2>>4 keeps t2's top two bits, and the byte casts drop
                // the bits shifted past 8.
                out[j] = (byte) (t1<<2 | t2>>4);
                out[j+1] = (byte) (t2<<4 | t3>>2);
                out[j+2] = (byte) (t3<<6 | t4);
            }
            // Two '=' characters mean the last quartet carries just one byte.
            if (in.charAt(len-2) == '=') {
                byte t1 = decodeTable[in.charAt(len-4)];
                byte t2 = decodeTable[in.charAt(len-3)];
                out[out.length-1] = (byte) (t1<<2 | t2>>4);
            } else if (in.charAt(len-1) == '=') {
                byte t1 = decodeTable[in.charAt(len-4)];
                byte t2 = decodeTable[in.charAt(len-3)];
                byte t3 = decodeTable[in.charAt(len-2)];
                out[out.length-2] = (byte) (t1<<2|t2>>4);
                out[out.length-1] = (byte) (t2<<4|t3>>2);
            } else {
                byte t1 = decodeTable[in.charAt(len-4)];
                byte t2 = decodeTable[in.charAt(len-3)];
                byte t3 = decodeTable[in.charAt(len-2)];
                byte t4 = decodeTable[in.charAt(len-1)];
                out[out.length-3] = (byte) (t1<<2 | t2>>4);
                out[out.length-2] = (byte) (t2<<4 | t3>>2);
                out[out.length-1] = (byte) (t3<<6 | t4);
            }
        } catch (IndexOutOfBoundsException bie) {
            return null;
        }
        return out;
    }

    /**
     * Same steps as the String version without the catch, so short input or bytes of 0x80 and
     * above, which are negative as indexes, throw instead of returning null.
     */
    public static byte [] decode(byte[] in) {
        int len;
        if ((len = in.length) == 0 || len < 0) return null;
        byte [] out;
        if (in[len-2] == '=') out = new byte[(len/4 -1) * 3 + 1];
        else if (in[len-1] == '=') out = new byte[(len/4 -1) * 3 + 2];
        else out = new byte[(len/4) * 3];
        int i,j;
        for (i=0, j=0; i<len-4; i+=4,j+=3) {
            byte t1 = decodeTable[in[i]];
            byte t2 = decodeTable[in[i+1]];
            byte t3 = decodeTable[in[i+2]];
            byte t4 = decodeTable[in[i+3]];

            out[j] = (byte) (t1<<2 | t2>>4);
            out[j+1] = (byte) (t2<<4 | t3>>2);
            out[j+2] = (byte) (t3<<6 | t4);
        }
        if (in[len-2] == '=') {
            byte t1 = decodeTable[in[len-4]];
            byte t2 = decodeTable[in[len-3]];
            out[out.length-1] = (byte) (t1<<2 | t2>>4);
        } else if (in[len-1] == '=') {
            byte t1 = decodeTable[in[len-4]];
            byte t2 = decodeTable[in[len-3]];
            byte t3 = decodeTable[in[len-2]];
            out[out.length-2] = (byte) (t1<<2|t2>>4);
            out[out.length-1] = (byte) (t2<<4|t3>>2);
        } else {
            byte t1 = decodeTable[in[len-4]];
            byte t2 = decodeTable[in[len-3]];
            byte t3 = decodeTable[in[len-2]];
            byte t4 = decodeTable[in[len-1]];
            out[out.length-3] = (byte) (t1<<2 | t2>>4);
            out[out.length-2] = (byte) (t2<<4 | t3>>2);
            out[out.length-1] = (byte) (t3<<6 | t4);
        }
        return out;
    }
}
