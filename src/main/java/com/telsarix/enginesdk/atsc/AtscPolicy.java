/*
 * Holds a service policy: a category bit mask, package-name exception lists and a service number
 * read from JSON, plus the JSON itself and a target string given by the caller. parse fills them
 * from a policy object, starting the mask at 1015 and clearing the flag of each category set to
 * false under serviceItems. createDefault instead wraps a lazily built, shared default JSON with
 * fixed values and no exception lists. Every field but rcDeviceInfo is fixed at construction;
 * rcDeviceInfo is set later through its setter.
 */
package com.telsarix.enginesdk.atsc;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtscPolicy {
    public static final String TAG;
    /**
     * Kept by reference; policies from createDefault all hold the same cached default object.
     */
    public final JSONObject json;
    public final int serviceNumber;
    public final String target;
    /**
     * 1015 with the flags of turned-off categories cleared.
     */
    public final int categoryFlag;
    /**
     * Null when the key is absent or its array is empty.
     */
    public final String[] rcRemoteExceptions;
    public final String[] rcVpnExceptions;
    /**
     * Null when the key is absent, but an empty array here gives an empty String[].
     */
    public final String[] exceptions;
    public String rcDeviceInfo = null;

    /**
     * Only json and target are checked; the arrays are stored and returned as given, so null means
     * no list.
     */
    public AtscPolicy(JSONObject json, String target, int serviceNumber, String[] exceptions, String[] rcRemoteExceptions, String[] rcVpnExceptions, int categoryFlag) {
        if (json == null) {
            throw new IllegalArgumentException("Invalid argument : jsonObject is null");
        }
        else if (target == null) {
            throw new IllegalArgumentException("Invalid argument : target is null");
        }
        else {
            this.json = json;
            this.target = target;
            this.serviceNumber = serviceNumber;
            this.exceptions = exceptions;
            this.categoryFlag = categoryFlag;
            this.rcRemoteExceptions = rcRemoteExceptions;
            this.rcVpnExceptions =rcVpnExceptions;
            this.rcDeviceInfo = null;
        }
    }

    static {
        TAG = "a";
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Fixes service number -1, mask 1015 and no lists without reading the default JSON; if
     * getDefault returns null, the constructor throws IllegalArgumentException.
     */
    public static AtscPolicy createDefault(String license) {
        return new AtscPolicy(PolicyDefaults.getDefault(), license, -1, null, null, null, 1015);
    }

    /**
     * serviceItems and serviceNumber must be present, and each exception entry must be an object
     * with a packageName string, which is trimmed. Any failure is logged under TAG and rethrown as
     * is.
     */
    public static AtscPolicy parse(String license, JSONObject policyJson) throws JSONException {
        try {
            JSONObject items = policyJson.getJSONObject("serviceItems");
            int cFlag = 1015;
            String[] exceptions = null;
            String[] remoteExceptions = null;
            String[] vpnExceptions = null;


            Iterator iterator = ThreatAppInfo.CATEGORIES.values().iterator();

            // Clear the flag of every category that the policy disables
            while(iterator.hasNext()) {
                ThreatAppInfo.CategoryInfo ci = (ThreatAppInfo.CategoryInfo)iterator.next();
                // A missing item counts as true, so only categories set to false lose their bit,
                // and zero flags are skipped. Example: a turned-off category with flag 2 takes
                // 1015 to 1013.
                if ((long)ci.flag != 0L && !items.optBoolean(ci.name, true)) {
                    cFlag &= ~ci.flag;
                }
            }

            if (policyJson.has("exceptions")) {
                JSONArray exceptionArray = policyJson.getJSONArray("exceptions");
                exceptions = new String[exceptionArray.length()];

                for(int i = 0; i < exceptionArray.length(); ++i) {
                    JSONObject exceptionObject = exceptionArray.getJSONObject(i);
                    exceptions[i] = exceptionObject.getString("packageName").trim();
                }
            }

            JSONArray remoteExceptionArray;
            if (policyJson.has("rcRemoteExceptions")) {
                remoteExceptionArray = policyJson.getJSONArray("rcRemoteExceptions");
                // Empty remote and VPN arrays leave their lists null.
                if (remoteExceptionArray.length() != 0) {
                    remoteExceptions = new String[remoteExceptionArray.length()];

                    for(int i = 0; i < remoteExceptionArray.length(); ++i) {
                        remoteExceptions[i] = remoteExceptionArray.getJSONObject(i).getString("packageName").trim();
                    }
                }
            }

            if (policyJson.has("rcVpnExceptions")) {
                // The same local is reused for the VPN list.
                remoteExceptionArray = policyJson.getJSONArray("rcVpnExceptions");
                if (remoteExceptionArray.length() != 0) {
                    vpnExceptions = new String[remoteExceptionArray.length()];

                    for(int i = 0; i < remoteExceptionArray.length(); ++i) {
                        vpnExceptions[i] = remoteExceptionArray.getJSONObject(i).getString("packageName").trim();
                    }
                }
            }


            return new AtscPolicy(policyJson, license, policyJson.getInt("serviceNumber"), exceptions, remoteExceptions, vpnExceptions, cFlag);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "fail to parse Policy JSON: " + e.toString());
            throw e;
        }
    }

    public int getCategoryFlag() {
        return this.categoryFlag;
    }

    public String[] getExceptions() {
        return this.exceptions;
    }

    public String getRcDeviceInfo() {
        return this.rcDeviceInfo;
    }

    public String[] getRcRemoteExceptions() {
        return this.rcRemoteExceptions;
    }

    public String[] getRcVpnExceptions() {
        return this.rcVpnExceptions;
    }

    public int getServiceNumber() {
        return this.serviceNumber;
    }

    public String getTarget() {
        return this.target;
    }

    public void setRcDeviceInfo(String deviceInfo) {
        this.rcDeviceInfo = deviceInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each list item is followed by ", ", a null list prints null, and an empty list prints
        // nothing after its label.
        sb.append("ATSCPolicy \ntarget: " + this.target + ", \nserviceNumber: " + this.serviceNumber + ", \ncategoryFlag: " + this.categoryFlag + ", \nrcDeviceInfo: " + this.rcDeviceInfo + ", \nexceptions: ");
        String[] values;
        int length;
        int i;
        String value;
        if (this.exceptions != null) {
            values = this.exceptions;
            length = values.length;

            for(i = 0; i < length; ++i) {
                value = values[i];
                sb.append(value + ", ");
            }
        } else {
            sb.append("null");
        }

        sb.append("\nrcRemoteExceptions: ");
        if (this.rcRemoteExceptions != null) {
            values = this.rcRemoteExceptions;
            length = values.length;

            for(i = 0; i < length; ++i) {
                value = values[i];
                sb.append(value + ", ");
            }
        } else {
            sb.append("null");
        }
        sb.append("\nrcVpnExceptions: ");
        if (this.rcVpnExceptions != null) {
            values = this.rcVpnExceptions;
            length = values.length;

            for(i = 0; i < length; ++i) {
                value = values[i];
                sb.append(value + ", ");
            }
        } else {
            sb.append("null");
        }

        return sb.toString();
    }

    /**
     * Builds the default policy JSON once and caches it in defaultJson for every createDefault
     * call.
     */
    public abstract static class PolicyDefaults {
        public static JSONObject defaultJson = null;

        /**
         * Synchronized so concurrent first calls build one object. On any failure the cache goes
         * back to null and null is returned, so the next call tries again.
         */
        public static synchronized JSONObject getDefault() {
            if (defaultJson == null) {
                try {
                    defaultJson = new JSONObject();
                    JSONObject items = new JSONObject();
                    defaultJson.put("serviceNumber", -1);
                    defaultJson.put("exceptions", null);
                    defaultJson.put("rcRemoteExceptions", null);
                    defaultJson.put("rcVpnExceptions", null);

                    Iterator iterator = ThreatAppInfo.CATEGORIES.values().iterator();
                    while(iterator.hasNext()) {
                        ThreatAppInfo.CategoryInfo ci = (ThreatAppInfo.CategoryInfo)iterator.next();
                        if ((long)ci.flag == 0L) {
                            continue;
                        }

                        // Each category with a nonzero flag is listed as true, matching the
                        // zero-flag skip in parse.
                        items.put(ci.name, true);
                    }

                    defaultJson.put("serviceItems", items);
                } catch (Throwable e) {
                    SDKLogger.writeAuxLog(AtscPolicy.getTag(), "fail to create default policy json: " + e.getMessage());
                    defaultJson = null;
                }
            }

            return defaultJson;
        }
    }
}
