/*
 * Exposes file encryption and decryption from the "ahnendeengine" native library. Private natives
 * do the work. The public wrappers encryptFile, decryptFile and encryptToBuffer catch any
 * Throwable and return -1 or null instead. decryptFileToByte is itself public native, so its
 * callers get no such guard.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

public class V3MEnDeEngineInterface {
    private native int encryptFileToFile(String srcFileName, String dstFileName);

    private native EnDeBuffer encryptFileToByte(String srcFileName);

    private native int decryptFileToFile(String srcFileName, String dstFileName);

    public native EnDeBuffer decryptFileToByte(String srcFileName);

    public int encryptFile(String srcFileNameEn, String dstFileNameEn) {
        // Preset to -1 so an exception yields -1, which a caller cannot tell apart from a native
        // -1.
        int ret=RESULT_NEG1;
        try {
            ret =  encryptFileToFile(srcFileNameEn, dstFileNameEn);
        } catch (Throwable th) {
        }
        return ret;
    }

    public int decryptFile(String srcFileNameEn, String dstFileNameDe) {
        int ret=RESULT_NEG1;
        try {
            ret = decryptFileToFile(srcFileNameEn, dstFileNameDe);
        } catch (Throwable th) {
        }
        return ret;
    }

    public EnDeBuffer encryptToBuffer(String srcFileNameDe) {
        EnDeBuffer ret=null;

        try {
            ret = encryptFileToByte(srcFileNameDe);
        } catch (Throwable th) {
        }
        return ret;
    }

    /**
     * Result codes; of these, only RESULT_NEG1 is used within this class.
     */
    static final int RESULT_NEG34 = -34;
    static final int RESULT_NEG33 = -33;
    static final int RESULT_NEG32 = -32;
    static final int RESULT_NEG31 = -31;
    static final int RESULT_NEG30 = -30;
    static final int RESULT_NEG8 = -8;
    static final int RESULT_NEG7 = -7;
    static final int RESULT_NEG6 = -6;
    static final int RESULT_NEG5 = -5;
    static final int RESULT_NEG4 = -4;
    static final int RESULT_NEG3 = -3;
    static final int RESULT_NEG2 = -2;
    static final int RESULT_NEG1 = -1;
    static final int RESULT_ZERO = 0;

    static {
        try {
            // Load failure is swallowed; the natives then throw on call, which the wrappers turn
            // into -1 or null.
            System.loadLibrary("ahnendeengine");
        } catch (Throwable th) {
        }
    }
}
