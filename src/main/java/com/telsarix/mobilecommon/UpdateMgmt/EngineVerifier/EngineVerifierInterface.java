/*
 * Declares native certificate and signature checks from the "strawberry" library, with CODE_OK
 * holding zero.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineVerifier;

public class EngineVerifierInterface {
    public static final int CODE_OK = 0;

    public native int verifyCerti(String str);

    public native int verifySignEn(String str, String str2);

    public native int verifySignUi(String str, String str2);

    static {
        // Not wrapped in a try, so a missing library fails class initialization.
        System.loadLibrary("strawberry");
    }
}
