package com.seltavel.cloud;

import java.util.Arrays;

/** The device key pair made at registration; keeps its own copies of the key bytes. */
public class CloudCore {
    /** Set once the native core is initialised (Client.init). */
    public static boolean initialized;

    public final byte[] publicKey;
    public final byte[] privateKey;

    /**
     * Copies both arrays, so later changes by the caller do not alter the keys. A null argument
     * throws.
     */
    public CloudCore(byte[] publicKey, byte[] privateKey) {
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
        this.privateKey = Arrays.copyOf(privateKey, privateKey.length);
    }
}
