/*
 * Builds the device context payload as a flat SafeJsonObject whose values come from three
 * preference keys, from DeviceInfo2 and from fixed strings. Nothing is cached: each build call
 * reads storage and device state anew, so a changed stored value shows up in the next payload.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONException;

public final class ContextBuilder {

    public final Preferences storage;
    public final DeviceInfo2 deviceInfo;
    public final Logger logger;

    public ContextBuilder(Preferences storage, DeviceInfo2 deviceInfo) {
        this.storage = storage;
        this.deviceInfo = deviceInfo;
        this.logger = Dfinery.getInstance().getLogger();
    }

    public SafeJsonObject build() {
        SafeJsonObject properties = new SafeJsonObject();
        try {
            // storage must be a PreferenceStore; any other Preferences implementation makes these
            // casts throw ClassCastException, which the JSONException catch below does not handle.
            properties.put("gaid", ((PreferenceStore) storage).readString(PreferenceKeys.getEncodedKey(8), false));
            properties.put("app_set_id", ((PreferenceStore) storage).readString(PreferenceKeys.getEncodedKey(10), false));
            properties.put("model", deviceInfo.getModel());
            // os and lib_platform are fixed strings here, not values read from the device.
            properties.put("os", "Android");
            properties.put("carrier", deviceInfo.getCarrier());
            properties.put("language", deviceInfo.getLanguage());
            properties.put("lib_platform", "Android");
            properties.put("lib_version", "2.4.0");
            properties.put("time_zone_offset", deviceInfo.getTimeZoneOffset());
            properties.put("has_telephone", deviceInfo.hasTelephony());
            properties.put("connection_type", deviceInfo.getConnectionType());
            properties.put("locale", deviceInfo.getLocaleTag());
            properties.put("android_manufacturer", deviceInfo.getManufacturer());
            properties.put("android_app_version", deviceInfo.getAppVersion());
            properties.put("android_os_version", deviceInfo.getOsVersion());
            properties.put("package_name", deviceInfo.getPackageName());
            // Read at build time, so a value written to key 42 after an earlier build appears in
            // the next one.
            properties.put("push_token", ((PreferenceStore) storage).readString(PreferenceKeys.getEncodedKey(42), false));
        } catch (JSONException e) {
            // The warning is logged, and the keys put before the failing one are still returned.
            logger.w("DevicePropertyProvider", e, true);
        }
        return properties;
    }
}
