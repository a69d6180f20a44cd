package com.dalronia.certmanager;

import com.selvetra.ks.KSNative;

import java.nio.charset.StandardCharsets;

/** The billing parameter the CA's payment page expects for a certificate, made by the engine. */
public class BillParam {

    /** From the certificate's serial number (decimal text); empty when the engine refuses. */
    public static String makeBillParam(String serial) {
        if (serial == null) {
            return "";
        }
        byte[] in = serial.getBytes(StandardCharsets.US_ASCII);
        // The engine writes into this 1024-byte buffer and returns the length written; 0 or less
        // means no parameter.
        byte[] out = new byte[1024];
        int n;
        try {
            n = KSNative.getInstance().makeBillParam(in, out, in.length);
        } catch (UnsatisfiedLinkError e) {
            return "";
        }
        return n > 0 ? new String(out, 0, n, StandardCharsets.US_ASCII) : "";
    }
}
