/*
 * Log tag strings built by joining base words with dot-prefixed parts; for example APP_SERVICE is
 * "Service.App" and APP_RETURN is "Service.App.Return".
 */
package com.dalronia.openpasscore.common;

public class LogTagger {
    public static final String USAGE = "Usage";
    public static final String SERVICE = "Service";
    public static final String CLOUD = "Cloud";

    /**
     * These parts begin with a dot so they can be added straight onto a base tag.
     */
    public static final String RECORD = ".Record";
    public static final String UPLOAD = ".Upload";
    public static final String TA = ".TA";
    public static final String REMOTE = ".Remote";
    public static final String APP_SERVICE = SERVICE + ".App";
    public static final String BROWSER_SERVICE = SERVICE + ".Browser";
    public static final String REQUEST = SERVICE + ".Request";
    public static final String RETURN = ".Return";
    public static final String REMOTE_SERVICE = SERVICE + ".Remote";
    public static final String CLOUD_EULA = CLOUD + ".Eula";
    public static final String CLOUD_USER_INFO = CLOUD + ".UserInfo";
    public static final String CLOUD_MO = CLOUD + ".MOAuth";
    public static final String V3 = "V3MP";
    public static final String V3_INIT = V3 + ".Init";
    public static final String V3_FIN = V3 + ".Finish";
    /**
     * Nested joins: DEVICE_KEY is "Service.Remote.DeviceKey", and FCM and WEB_SOCKET share the
     * same "Service.Remote" prefix.
     */
    public static final String DEVICE_KEY = REMOTE_SERVICE + ".DeviceKey";
    public static final String FCM = REMOTE_SERVICE + ".FCM";
    public static final String WEB_SOCKET = REMOTE_SERVICE + ".Websocket";

    public static final String BROWSER_RETURN = BROWSER_SERVICE+RETURN;
    public static final String APP_RETURN = APP_SERVICE+RETURN;

    /**
     * Gives "Usage.TA.Record", the same text as USAGE + TA + RECORD.
     */
    public static final String BILLING_TA_RECORD = USAGE + ".TA" + ".Record";
    public static final String BILLING_TA_UPLOAD = USAGE + ".TA" + ".Upload";

    public static final String URL = BROWSER_SERVICE+".URL";
}
