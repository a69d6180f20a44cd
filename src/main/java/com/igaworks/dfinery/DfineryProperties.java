package com.igaworks.dfinery;

import com.igaworks.dfinery.constants.DFIdentity;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Static setters of the user's identity, profile and device values. Each call is handed to the
 * shared {@link Dfinery}, which queues it until init completes and then sends it to the server.
 */
public final class DfineryProperties {

    /**
     * Holds only static methods and is never instantiated.
     */
    private DfineryProperties() {
    }

    public static String getServiceId() {
        return Dfinery.getInstance().getServiceId();
    }

    public static void setIdentity(DFIdentity identity, String value) {
        Dfinery.getInstance().sendIdentity(identity, value);
    }

    public static void setIdentities(Map<DFIdentity, String> identities) {
        // All identities go to the server in one call, the same path that resetIdentity uses.
        Dfinery.getInstance().sendAttributes(identities);
    }

    /** Every identity is sent again with an empty value, which clears it on the server. */
    public static void resetIdentity() {
        Map<DFIdentity, String> identities = new HashMap<>();
        for (DFIdentity identity : DFIdentity.values()) {
            // HashMap allows null values, so every identity key is present and carries null.
            identities.put(identity, null);
        }
        Dfinery.getInstance().sendAttributes(identities);
    }

    public static void setUserProfile(String key, String value) {
        Dfinery.getInstance().sendKeyValue(key, value);
    }

    public static void setUserProfile(String key, long value) {
        Dfinery.getInstance().sendKeyValue(key, value);
    }

    public static void setUserProfile(String key, double value) {
        Dfinery.getInstance().sendKeyValue(key, value);
    }

    public static void setUserProfile(String key, boolean value) {
        Dfinery.getInstance().sendKeyValue(key, value);
    }

    public static void setUserProfile(String key, Date value) {
        Dfinery.getInstance().sendKeyValue(key, value);
    }

    public static void setUserProfile(String key, JSONArray value) {
        Dfinery.getInstance().sendKeyValue(key, value);
    }

    /**
     * A single String argument resolves to the non-varargs String overload, so only two or more
     * values, or an explicit array, become a list.
     */
    public static void setUserProfile(String key, String... values) {
        Dfinery.getInstance().sendKeyValue(key, new JSONArray(Arrays.asList(values)));
    }

    /**
     * In the same way, a single long goes to the long overload instead of this list form.
     */
    public static void setUserProfile(String key, Long... values) {
        Dfinery.getInstance().sendKeyValue(key, new JSONArray(Arrays.asList(values)));
    }

    public static void setUserProfile(String key, Double... values) {
        Dfinery.getInstance().sendKeyValue(key, new JSONArray(Arrays.asList(values)));
    }

    public static void setUserProfiles(Map<String, ?> values) {
        // The map is copied, so later changes to the caller's map do not change what was handed
        // over.
        Dfinery.getInstance().sendUserProperties(new HashMap<>(values));
    }

    public static void setPushToken(String pushToken) {
        Dfinery.getInstance().sendStringCommand(pushToken);
    }

    public static void setGoogleAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
        Dfinery.getInstance().sendFlagCommand(advertisingId, isLimitAdTrackingEnabled);
    }
}
