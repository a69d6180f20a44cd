/*
 * Parses one comma-separated device rule and tells whether the running device matches it. The
 * constructor splits the rule into SDK level, vendor and model, with "ALL" turned into a null
 * wildcard by normalize. isFiltered then compares each set part against Build.VERSION.SDK_INT,
 * Build.BRAND and Build.MODEL, and logs describe's text on a match.
 */
package com.telsarix.enginesdk.secureview;

import android.os.Build;

import com.telsarix.enginesdk.SDKLogger;

public class DeviceFilter {
    public static final String TAG = "c";
    public String deviceModel = null;
    public String deviceVendor = null;
    public Integer deviceSdk = null;

    // Expects "sdk,vendor,model"
    public DeviceFilter(String str) {
        // String.split drops trailing empty parts, so "28,," yields one element and leaves every
        // field null; any count other than three is ignored the same way.
        String[] arr = str.split(",");
        if (arr.length == 3) {
            this.deviceModel = normalize(arr[2]);
            this.deviceVendor = normalize(arr[1]);
            try {
                String keySDK = normalize(arr[0]);
                // Only "ALL" gives null here; an empty part, as in ",Acme,X", trims to "" and
                // lands in the catch below, giving 0.
                if (keySDK == null) {
                    return;
                }
                this.deviceSdk = Integer.decode(keySDK);
            } catch (NumberFormatException e) {
                SDKLogger.writeLog(TAG, "device SDK not parsable");
                // Zero never equals a real SDK_INT, so a rule with an unreadable level can never
                // match.
                this.deviceSdk = Integer.valueOf(0);
            }
        }
    }

    // "ALL" acts as a wildcard and is stored as null
    public final String normalize(String value) {
        String keyValue = value != null ? value.trim() : null;
        // The wildcard test is case-sensitive, so "all" is kept as a literal value.
        if (keyValue == null || !keyValue.equals("ALL")) {
            return keyValue;
        }
        return null;
    }

    public boolean isFiltered() {
        // Matches only when at least one part is set and every set part equals the device: SDK
        // exactly, vendor and model case-insensitively. For example, "28,ALL,Pixel 5" on SDK 28
        // with model "pixel 5" returns true, while "ALL,ALL,ALL" returns false.
        if ((this.deviceSdk != null || ((this.deviceVendor != null && this.deviceVendor.length() > 0) || (this.deviceModel != null && this.deviceModel.length() > 0))) && ((this.deviceSdk == null || this.deviceSdk.compareTo(Integer.valueOf(Build.VERSION.SDK_INT)) == 0) && ((this.deviceVendor == null || this.deviceVendor.length() <= 0 || this.deviceVendor.toLowerCase().equals(Build.BRAND.toLowerCase())) && (this.deviceModel == null || this.deviceModel.length() <= 0 || this.deviceModel.toLowerCase().equals(Build.MODEL.toLowerCase()))))) {
            SDKLogger.writeAuxLog(TAG, "Device filtered : " + describe());
            return true;
        }
        return false;
    }

    public String describe() {
        String stringInfo = "";
        stringInfo = stringInfo + "deviceModel : " + (this.deviceModel == null ? "null" : this.deviceModel);
        return (stringInfo + ", deviceVendor : " + (this.deviceVendor == null ? "null" : this.deviceVendor)) + ", deviceSDK : " + (this.deviceSdk == null ? "null" : this.deviceSdk);
    }
}
