package com.seltavel.cloud.core;

/**
 * Cloud NPKI core operations used by the client; the licence check runs in the native core.
 */
public class Cloud {

    /** Config.hasValidLicense: the manifest's API key checked against the app id and customer id. */
    public static boolean verifyLicense(String apiKey, String appId, String customerId) {
        return Native.getInstance().verifyLicense(apiKey, appId, customerId);
    }
}
