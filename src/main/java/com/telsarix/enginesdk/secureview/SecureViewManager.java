/*
 * Lazily creates one shared manager that reads or stores a value on the SecureViewApplication
 * instance. getDeviceId and setDeviceId both first check whether the application context's class
 * descends from SecureViewApplication. If it does, they use that object directly; otherwise they
 * fall back to SecureViewApplication.getInstance().
 */
package com.telsarix.enginesdk.secureview;

import android.content.Context;

import com.telsarix.enginesdk.SDKLogger;

public class SecureViewManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile SecureViewManager instance = null;

    public static SecureViewManager getInstance() {
        if (instance == null) {
            synchronized (SecureViewManager.class) {
                if (instance == null) {
                    instance = new SecureViewManager();
                }
            }
        }
        return instance;
    }

    public final boolean isSecureViewApplication(Context context) {
        if (isSecureViewApplicationClass(context.getClass())) {
            SDKLogger.writeLog("SecureViewManager", "Application is registered in manifest using secureViewApp as " +
                    "superclass");
            return true;
        } else {
            SDKLogger.writeLog("SecureViewManager", "secureViewApp not initialized");
            return false;
        }
    }

    public final boolean isSecureViewApplicationClass(Class cls) {
        // Walks the superclass chain recursively, so any depth of subclassing counts; it stops at
        // Object, whose superclass is null.
        if (cls.equals(SecureViewApplication.class)) {
            return true;
        }
        if (cls.getSuperclass() != null) {
            return isSecureViewApplicationClass(cls.getSuperclass());
        }
        return false;
    }

    public int getDeviceId(Context context) {
        SDKLogger.writeLog("SecureViewManager", "SecureViewManager - getDeviceId");
        Context applicationContext = context.getApplicationContext();
        if (isSecureViewApplication(applicationContext)) {
            // The cast is reached only after the ancestry check, so it cannot fail.
            return ((SecureViewApplication) applicationContext).getStatus();
        }
        SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
        if (secureViewApp != null) {
            return secureViewApp.getStatus();
        }
        // -999 signals that no SecureViewApplication was found by either route.
        return -999;
    }

    public void setDeviceId(Context context, int deviceId) {
        SDKLogger.writeLog("SecureViewManager", "SecureViewManager - setDeviceId");
        Context applicationContext = context.getApplicationContext();
        if (isSecureViewApplication(applicationContext)) {
            ((SecureViewApplication) applicationContext).setDeviceId(deviceId);
            return;
        }
        SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
        // With neither route available, the value is silently dropped.
        if (secureViewApp != null) {
            secureViewApp.setDeviceId(deviceId);
        }
    }
}
