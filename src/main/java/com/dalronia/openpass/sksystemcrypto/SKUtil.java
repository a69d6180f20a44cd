package com.dalronia.openpass.sksystemcrypto;

import android.util.Base64;

public class SKUtil {
    /**
     * Binary 를 hex string 으로 변환
     *
     * @param data Binary data
     * @return Hex string
     */
    public static String bin2hex(byte[] data) {
        StringBuilder sb = new StringBuilder();

        if (data == null) {
            return "null";
        }
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    
    /**
     * Base64 문자열을 binary 로 변환
     *
     * @param base64 Base64 인코딩된 문자열
     * @return Binary
     */
    public static byte[] b642bin(String base64) {
        byte[] bObject = Base64.decode(base64, Base64.NO_WRAP);
        return bObject;
    }

    /**
     * Base64 문자열을 hex string 으로 변환
     *
     * @param base64 Base64 인코딩된 문자열
     * @return Hex string
     */
    public static String b642hex(String base64) {
        byte[] bObject = b642bin(base64);
        return bin2hex(bObject);
    }

    /**
     * Binary를 base64 문자열로 변환
     *
     * @param bin Binary
     * @return Base64 인코딩된 문자열 (줄바꿈 제거)
     */
    public static String bin2b64(byte[] bin) {
        String base64 = Base64.encodeToString(bin, Base64.NO_WRAP);
        return base64;
    }

    /**
     * Hex string 을 Base64 문자열로 변환
     *
     * @param data Hex string
     * @return Base64 인코딩된 문자열 (줄바꿈 제거)
     */
    public static String hex2b64(String data) {
        String base64 = Base64.encodeToString(hex2bin(data), Base64.NO_WRAP);
        return base64;
    }

    /**
     * Hex string을 binary로 변환
     *
     * @param hexString Hex string
     * @return Binary
     */
    public static byte[] hex2bin(String hexString) {
        byte[] bin = new byte[hexString.length() / 2];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bin;
    }
}
