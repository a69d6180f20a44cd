/*
 * Builds the REG_DEVICE request from the stored device key and its type, plus os_type "1" and the
 * biometric capability flags.
 */
package com.dalronia.openpasscore.network.protocol;

import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.util.PreferencesUtil;

public class RegisterDeviceKey extends BaseProtocol {
    public RegisterDeviceKey() {
        super("REG_DEVICE");

        this.putData("dev_key_type", PreferencesUtil.getString("DEV_KEY_TYPE", ""));
        this.putData("dev_key", PreferencesUtil.getString("DEV_KEY", ""));
        this.putData("os_type", "1");
        // Flags are "0" when the CertManager check returns -1 and "1" otherwise; iris stays the
        // Integer 0.
        this.putData("fingerprint", String.valueOf(CertManager.isFingerPrintSupport() == -1 ? 0 : 1));
        this.putData("iris", 0);
        this.putData("pin", String.valueOf(CertManager.isPinSupport() == -1 ? 0 : 1));
    }
}
