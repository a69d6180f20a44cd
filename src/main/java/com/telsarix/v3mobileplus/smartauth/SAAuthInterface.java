/*
 * Wraps a native library that stores and returns authentication values by numeric slot. A single
 * shared instance comes from getInstance and is created on the first call. buildAuthInfo writes
 * the provider type into slot 1. It then copies a set of slot values into a new AuthData, with the
 * auth type deciding which slots are read.
 */
package com.telsarix.v3mobileplus.smartauth;

import common.AuthData;

public class SAAuthInterface {

    private static SAAuthInterface instance = null;

    private final int authSlot1 = 1;
    private final int authSlot2 = 2;
    private final int authSlot3 = 3;
    private final int authSlot4 = 4;
    private final int authSlot5 = 5;
    private final int authSlot6 = 6;
    private final int authSlot7 = 7;
    private final int authSlot8 = 8;
    private final int authSlot9 = 9;
    private final int authSlot10 = 10;
    private final int authSlot11 = 11;

    /**
     * Native method implemented in the authenticator library loaded below.
     */
    private native void reqAuthSet(int slot, int value);


    private native String reqAuthVal(int slot);

    static {
        // A load failure is ignored here, and any later call to reqAuthSet or reqAuthVal then
        // throws UnsatisfiedLinkError.
        try { System.loadLibrary("authenticator"); } catch ( Throwable t ) {}
    }

    public static SAAuthInterface getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new SAAuthInterface();
        }

        return instance;
    }

    public String getAuthValue(int val) {
        // Passes the slot number straight to the native side.
        return reqAuthVal(val);
    }

    public AuthData buildAuthInfo(int providerType, int authType) {
        AuthData info = new AuthData();
        // Slot 1 is written before any of the reads below.
        reqAuthSet(1, providerType);
        info.setType(providerType);

        // Type 1 reads slots 2, 3 and 4; type 2 reads slots 5, 3, 6 and 7; type 3 reads slots 8, 3
        // and 9 to 11. Slot 3 fills the user id in all three cases, and any other type returns an
        // AuthData with only the type set.
        if (authType == 1) {
            info.setName(reqAuthVal(2));
            info.setUserId(reqAuthVal(3));
            info.setToken(reqAuthVal(4));
        } else if (authType == 2) {
            info.setPhone(reqAuthVal(5));
            info.setUserId(reqAuthVal(3));
            info.setEmail(reqAuthVal(6));
            info.setCode(reqAuthVal(7));
        } else if (authType == 3) {
            info.setPhone(reqAuthVal(8));
            info.setUserId(reqAuthVal(3));

            info.setSecretA(reqAuthVal(9));
            info.setSecretB(reqAuthVal(10));
            info.setSecretC(reqAuthVal(11));

        }

        return info;
    }

    public static final int AUTH_FIELD_38 = 38;
    public static final int AUTH_FIELD_37 = 37;

    public static final int AUTH_FIELD_16 = 16;
    public static final int AUTH_FIELD_12 = 12;
    public static final int AUTH_FIELD_14 = 14;
    public static final int AUTH_FIELD_15 = 15;
    public static final int AUTH_FIELD_13 = 13;

    public static final int AUTH_FIELD_20 = 20;
    public static final int AUTH_FIELD_18 = 18;
    public static final int AUTH_FIELD_17 = 17;
    public static final int AUTH_FIELD_21 = 21;
    public static final int AUTH_FIELD_19 = 19;

    public static final int AUTH_FIELD_23 = 23;
    public static final int AUTH_FIELD_22 = 22;

    public static final int AUTH_FIELD_26 = 26;
    public static final int AUTH_FIELD_25 = 25;
    public static final int AUTH_FIELD_24 = 24;

    public static final int AUTH_FIELD_28 = 28;
    public static final int AUTH_FIELD_27 = 27;

    public static final int AUTH_FIELD_31 = 31;
    public static final int AUTH_FIELD_29 = 29;
    public static final int AUTH_FIELD_30 = 30;

    public static final int AUTH_FIELD_33 = 33;
    public static final int AUTH_FIELD_34 = 34;
    public static final int AUTH_FIELD_32 = 32;

    public static final int AUTH_FIELD_35 = 35;
    public static final int AUTH_FIELD_36 = 36;
}
