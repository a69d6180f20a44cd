/*
 * Keeps one static protection flag and passes a level value to SecureViewManager through one
 * shared instance.
 */
package com.igaworks.dfinery.internal.security;

import com.telsarix.enginesdk.secureview.SecureViewManager;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;

public final class SecureViewController {
    /**
     * Because it is static, every caller sees the same value; in this class only
     * setProtectionEnabled writes it.
     */
    public static boolean protectionEnabled = false;
    public static final SecureViewController instance = new SecureViewController();

    public final void setProtectionEnabled(boolean isEnabled) {
        SecureViewController.protectionEnabled = isEnabled;
    }

    public final void setSecurityLevel(int level) {
        // Passes the application context and the level to the manager's setDeviceId.
        SecureViewManager.getInstance().setDeviceId(V3MPApplication.getInstance().getApplicationContext(), level);
    }
}
