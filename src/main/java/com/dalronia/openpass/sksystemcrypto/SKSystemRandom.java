/*
 * Wraps one SecureRandom shared by all methods, giving random ints, bounded ints and random bytes.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.SecureRandom;

public class SKSystemRandom {
    SecureRandom mRandom = new SecureRandom();

    public int getInt() {
        return mRandom.nextInt();
    }

    public byte[] nextBytes(int len) {
        byte[] randomBytes = new byte[len];
        mRandom.nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * The result lies from 0 up to but excluding bound, and a bound of zero or below throws
     * IllegalArgumentException.
     */
    public int getInt(int bound) {
        return mRandom.nextInt(bound);
    }

    public void nextBytes(byte[] randomBytes) {
        mRandom.nextBytes(randomBytes);
    }
}
