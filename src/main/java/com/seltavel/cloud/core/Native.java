package com.seltavel.cloud.core;

/**
 * JNI entry of the Cloud NPKI core library ("cloudcore"): device key pairs and the licence check.
 * One shared instance; callers serialise its use (see Client.registerDevice).
 */
public class Native {
    private static Native instance;

    static {
        System.loadLibrary("cloudcore");
    }

    public static synchronized Native getInstance() {
        if (instance == null) instance = new Native();
        return instance;
    }

    /** Makes a new device key pair of the given size; getPubKey/getPriKey return its halves. */
    public native int generateKeyPair(int bits);

    public native byte[] getPubKey();

    public native byte[] getPriKey();

    /** Whether apiKey is the licence the vendor issued for appId and customerId. */
    public native boolean verifyLicense(String apiKey, String appId, String customerId);
}
