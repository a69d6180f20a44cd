/*
 * Wraps a native library as a lazily created singleton: the static block loads "authmanager" once,
 * and each public method forwards to a private native call for key creation, key checking,
 * initialization with a key string or SHA-256 hashing. Any Throwable is swallowed, including an
 * unloaded library, so failure shows only as null or false.
 */
package com.telsarix.mobilecommon.AuthManager;

import android.content.Context;

public class AuthManager {
 
    private static AuthManager instance = null;
     
    public static AuthManager getInstance(Context context)
    {
        // The context argument is never used; it only satisfies the call signature.
        if (instance == null)
        {
            synchronized(AuthManager.class) {
                if(instance == null)
                    instance = new AuthManager();
            }
        }

        return instance;
    }

    private AuthManager()
    {
    }

    public String generateAuthKey()
    {
        String key = null;
        try {
            key = createAuthKey();
        } catch (Throwable e) {
        }
        return key;
    }

    public boolean isAuthKeyValid(String key)
    {
        try {
            // Only a native result of zero counts as valid; any other code or an exception yields
            // false.
            if (checkAuthKey(key) == 0)
                return true;
        } catch (Throwable e) {
        }
        return false;
    }

    public void initialize(String SKEY)
    {
        try {
            initAuth(SKEY);
        } catch (Throwable e) {
        }
    }

    public byte[] computeHash(byte[] str)
    {
        try {
            return hashSHA256(str);
        } catch (Throwable e) {
        }
        return null;
    }

    static {
        try {
            // A load failure is swallowed so the class still initializes; the later native calls
            // then throw, and the wrappers catch that.
            System.loadLibrary("authmanager");
        } catch (Throwable th) {
        }
    }

    private native String createAuthKey();

    private native int checkAuthKey(String keyStr);

    private native int initAuth(String SKEY);

    private native byte[] hashSHA256(byte[] str);
}
