package com.dalronia.openpasscore.application;

import java.util.Vector;

/**
 * Data of the sign request being served, shared between the screens and the signing code: the
 * plain text (Base64) and its message digest (Base64), or several plain texts for a multi-sign.
 */
public class ApplicationBase {
    public static String mB64PlainText = null;
    public static String mB64MessageDigest = null;
    public static Vector<byte[]> mPlainTexts = null;
}
