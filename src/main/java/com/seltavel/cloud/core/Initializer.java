package com.seltavel.cloud.core;

import android.content.Context;

/** Brings up the native core once per process (Client.init holds the CloudCore lock). */
public class Initializer {
    public static void init(Context context) {
        // Getting the instance loads the class, which runs System.loadLibrary; context is not
        // used.
        Native.getInstance();
    }
}
