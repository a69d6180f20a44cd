package com.igaworks.dfinery.internal.g2;

/**
 * Who asks the message-scan server: the app key, the app's version name, package and version code,
 * and its build number. toString() is the "appinfo" request header.
 */
public class AppInfo {
    private final String appKey;
    private final String versionName;
    private final String packageName;
    private final String versionCode;
    private final int appBuild;

    public AppInfo(String appKey, String versionName, String packageName, String versionCode, int appBuild) {
        this.appKey = appKey;
        this.versionName = versionName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.appBuild = appBuild;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        // Fields are joined by semicolons in a fixed order and a null part prints as "null".
        // Example: key;1.0;a.b;10;5.
        return appKey + ";" + versionName + ";" + packageName + ";" + versionCode + ";" + appBuild;
    }
}
