/*
 * Converts between ints or shorts and their byte forms in a chosen byte order, using ByteBuffer
 * for the general methods and manual shifts for fixed widths of one to four bytes.
 */
package com.dalronia.openpasscore.FIDO.TLVStructure.utill;

import com.dalronia.openpasscore.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 리틀 엔디안 , 빅 엔디안 지원
 */

public class Endian {
    private static final String TAG = "Endian";

    /**
     * Returns a new 4-byte array; with LITTLE_ENDIAN, 1 becomes {1, 0, 0, 0}.
     */
    public static byte[] intToByte(int value, ByteOrder endian) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
        buffer.order(endian);
        buffer.putInt(value);

        return buffer.array();
    }

    /**
     * value must hold exactly four bytes: more overflows the buffer on put, and fewer leave too
     * few bytes after flip for getInt.
     */
    public static int byteToInt(byte[] value, ByteOrder endian) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
        buffer.order(endian);
        buffer.put(value);
        ((Buffer) buffer).flip();

        return buffer.getInt();
    }

    /**
     * Needs two to four bytes; after flip only the first two are read.
     */
    public static short byteToShort(byte[] value, ByteOrder endian) {

        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
        buffer.order(endian);
        buffer.put(value);
        ((Buffer) buffer).flip();

        return buffer.getShort();
    }

    /**
     * Reverses arr, then reads the copy most significant byte first, so arr[0] ends up least
     * significant: {0x34, 0x12} gives 0x1234 = 4660. Lengths outside 1 to 4, including an empty
     * array, return -99.
     */
    public static int getBigEndianIntLen(byte[] arr) {
        int nLen = arr.length;

        byte[] arr2 = new byte[nLen];
        for (int i = 0; i < nLen; i++) {
            arr2[i] = (byte) (arr[nLen - 1 - i] & 0xFF);
        }

        int nRetVAl = -99;

        if (nLen == 1) {
            nRetVAl = ((arr2[0] & 0xFF) << 0);
        } else if (nLen == 2) {
            LogUtil.d(TAG, "(arr[0] << 8) : " + (arr2[0] << 8));
            LogUtil.d(TAG, "(arr[1] << 0) : " + (arr2[1] << 0));
            nRetVAl = ((arr2[0] & 0xFF) << 8) + ((arr2[1] & 0xFF) << 0);
        } else if (nLen == 3) {
            nRetVAl = ((arr2[0] & 0xFF) << 16) + ((arr2[1] & 0xFF) << 8) + ((arr2[2] & 0xFF) << 0);
        } else if (nLen == 4) {
            nRetVAl = ((arr2[0] & 0xFF) << 24) + ((arr2[1] & 0xFF) << 16) + ((arr2[2] & 0xFF) << 8) + ((arr2[3] & 0xFF) << 0);
        }
        LogUtil.d(TAG, "nRetVAl : " + nRetVAl);
        return nRetVAl;
    }


    /**
     * Keeps the low nLen bytes of n, least significant first: n = 0x1234 with nLen = 2 gives
     * {0x34, 0x12}. Higher bytes are dropped, and other lengths return null.
     */
    public static byte[] getLittleEndianWithLen(int n, int nLen) {
        byte[] b = null;

        if (nLen == 1) {
            b = new byte[nLen];
            b[0] = (byte) ((n >>> 0) & 0xFF);
        } else if (nLen == 2) {
            b = new byte[nLen];
            b[1] = (byte) ((n >>> 8) & 0xFF);
            b[0] = (byte) ((n >>> 0) & 0xFF);
        } else if (nLen == 3) {
            b = new byte[nLen];
            b[2] = (byte) ((n >>> 16) & 0xFF);
            b[1] = (byte) ((n >>> 8) & 0xFF);
            b[0] = (byte) ((n >>> 0) & 0xFF);
        } else if (nLen == 4) {
            b = new byte[nLen];
            b[3] = (byte) ((n >>> 24) & 0xFF);
            b[2] = (byte) ((n >>> 16) & 0xFF);
            b[1] = (byte) ((n >>> 8) & 0xFF);
            b[0] = (byte) ((n >>> 0) & 0xFF);
        }

        return b;
    }
}
