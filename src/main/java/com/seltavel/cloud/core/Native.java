package com.seltavel.cloud.core;

/**
 * JNI entry of the Cloud NPKI core library ("cloudcore"): device key pairs and the licence check.
 * One shared instance; callers serialise its use (see Client.registerDevice).
 */
public class Native {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Native instance;

    static {
        // Runs once when the class is first used; a missing library fails here with
        // UnsatisfiedLinkError.
        System.loadLibrary("cloudcore");
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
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

    /** Signs data with a device private key (the server's session challenges). */
    public native byte[] sign(byte[] privateKey, byte[] data);

    /**
     * Opens a cloud-wrapped certificate key with the user's key info and the server seed:
     * {private key, out key}, or null when the key info is wrong.
     */
    public native byte[][] decryptCloudKey(byte[] cloudKey, byte[] keyInfo, byte[] seed);

    /** Re-wraps a cloud key from the old key info/seed to the new ones; null when the old key info is wrong. */
    public native byte[] changeCloudKey(byte[] cloudKey, byte[] keyInfo, byte[] previousSeed, byte[] newKeyInfo, byte[] seed);

    /** Opens a cloud key and re-wraps the private key under signKey for export; null when signCert does not open it. */
    public native byte[] exportCloudKey(byte[] signKey, byte[] cloudKey, byte[] signCert, byte[] seed);

    /** Wraps a certificate's private key for the cloud with the seed; null when signCert/signRand do not fit. */
    public native byte[] encryptCloudKey(byte[] signCert, byte[] privateKey, byte[] signRand, byte[] seed);

    /** Whether the (encrypted) private key opens with, and belongs to, the signing certificate signCert. */
    public native boolean verifyKey(byte[] privateKey, byte[] signCert);
}
