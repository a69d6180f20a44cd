/*
 * Detects which device and library properties changed since they were last saved, and builds a
 * JSON payload of only those. loadFlags reads each saved value from the preference store, compares
 * it with the live value from DeviceInfo, and sets one has* flag per property. buildProperties,
 * reached through makeProperties, emits only the flagged properties plus app_set_id and any extra
 * fields. resetFlags writes the live values back and clears the flags, so a payload reflects the
 * most recent loadFlags call on this object.
 */
package com.igaworks.dfinery.internal.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.deviceinfo.DeviceInfo;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevicePropertyMaker {

    /**
     * Read and written only after a cast to PreferenceStore, so the instance passed in must be
     * one, or every flag method throws ClassCastException.
     */
    public final Preferences store;
    /**
     * Source of the live values that the saved ones are compared against and that resetFlags
     * saves.
     */
    public final DeviceInfo settings;
    public final Logger logger;

    /**
     * Change flags are all false until loadFlags runs; each one gates a single field in
     * buildProperties and is cleared by resetFlags.
     */
    public boolean hasModel;
    public boolean hasOs;
    public boolean hasCarrier;
    public boolean hasLanguage;
    public boolean hasLibPlatform;
    public boolean hasLibVersion;
    public boolean hasTimeZone;
    public boolean hasTelephone;
    public boolean hasConnectionType;
    public boolean hasLocale;
    public boolean hasManufacturer;
    public boolean hasAppVersion;
    public boolean hasOsVersion;
    public boolean hasPackageName;

    public DevicePropertyMaker(@NonNull Preferences store, @NonNull DeviceInfo settings) {
        this.store = store;
        this.settings = settings;
        // Taken from the Dfinery singleton once, here, so that instance must be available before
        // this object is built.
        this.logger = Dfinery.getInstance()
                .getLogger();
    }

    @NonNull
    public final SafeJsonObject makeProperties(@Nullable JSONObject additionalProperties) {
        // A JSONException never reaches the caller: it is logged as a warning, and an empty object
        // replaces any partly built one, which drops app_set_id and the extra fields too.
        try {
            return buildProperties(additionalProperties);
        } catch (JSONException e) {
            logger.w("DevicePropertyMaker", e, true);
        }

        return new SafeJsonObject();
    }

    // Flags every device property whose stored value differs from the current one.
    public final boolean loadFlags() {
        // Each comparison reads the saved value under its own encoded key number; resetFlags
        // writes under the same numbers, so the two lists must stay paired.
        hasModel = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(11), false), settings.getModel());
        hasOs = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(22), false), "Android");

        hasOsVersion = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(23), false), settings.getAndroidOsVersion());

        hasCarrier = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(12), false), settings.getCarrier());
        hasLanguage = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(13), false), settings.getLanguage());
        hasLibPlatform = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(14), false), "Android");
        // The saved library version is compared with the constant "2.4.0"; changing it here
        // without the same change in resetFlags would leave this flag set after every reset.
        hasLibVersion = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(15), false), "2.4.0");
        // A missing time zone reads as 0, so with nothing saved, an offset of 0 is not flagged
        // while an offset of 540 is.
        hasTimeZone = ((PreferenceStore) store).readInt(PreferenceKeys.getEncodedKey(16), 0) != settings.getTimeZoneOffset();
        // Telephone availability is saved as an int: MAX_VALUE for true and MAX_VALUE - 1 for
        // false. The default MAX_VALUE - 2 matches neither, so with nothing saved this is always
        // flagged.
        hasTelephone = ((PreferenceStore) store).readInt(PreferenceKeys.getEncodedKey(17), Integer.MAX_VALUE - 2) != (settings.isTelephoneAvailable() ? Integer.MAX_VALUE : Integer.MAX_VALUE - 1);
        hasConnectionType = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(18), false), settings.getConnectionType());
        hasLocale = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(19), false), settings.getLocale());
        hasManufacturer = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(20), false), settings.getManufacturer());
        hasAppVersion = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(21), false), settings.getAppVersion());
        hasPackageName = StringUtils.notEqual(((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(24), false), settings.getPackageName());

        // False only when all fourteen flags are false.
        return hasModel || hasOs ||
                hasCarrier || hasLanguage ||
                hasLibPlatform || hasLibVersion ||
                hasTimeZone || hasTelephone ||
                hasConnectionType || hasLocale ||
                hasManufacturer || hasAppVersion ||
                hasOsVersion || hasPackageName;
    }

    public final SafeJsonObject buildProperties(@Nullable JSONObject additionalProperties) throws JSONException {
        SafeJsonObject properties = new SafeJsonObject();

        // Added on every call whatever the flags are, and read straight from the store rather than
        // from DeviceInfo.
        properties.put("app_set_id", ((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(10), false));

        if (hasModel)
            properties.put("model", settings.getModel());
        if (hasOs)
            properties.put("os", "Android");
        if (hasCarrier)
            properties.put("carrier", settings.getCarrier());
        if (hasLanguage)
            properties.put("language", settings.getLanguage());
        if (hasLibPlatform)
            properties.put("lib_platform", "Android");
        if (hasLibVersion)
            properties.put("lib_version", "2.4.0");
        // The offset and has_telephone are put as their plain int and boolean, not as the int
        // encoding that resetFlags saves.
        if (hasTimeZone)
            properties.put("time_zone_offset", settings.getTimeZoneOffset());
        if (hasTelephone)
            properties.put("has_telephone", settings.isTelephoneAvailable());
        if (hasConnectionType)
            properties.put("connection_type", settings.getConnectionType());
        if (hasLocale)
            properties.put("locale", settings.getLocale());
        if (hasManufacturer)
            properties.put("android_manufacturer", settings.getManufacturer());
        if (hasAppVersion)
            properties.put("android_app_version", settings.getAppVersion());
        if (hasOsVersion)
            properties.put("android_os_version", settings.getAndroidOsVersion());
        if (hasPackageName)
            properties.put("package_name", settings.getPackageName());

        // Extra fields are copied after the device fields, so for a key both share, the extra
        // value is the one put last. A JSONException from get or put ends the build and is handled
        // in makeProperties.
        if (ObjectUtils.isJsonObjectNotEmpty(additionalProperties)) {
            Iterator<String> keys = additionalProperties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, additionalProperties.get(key));
            }
        }

        return properties;
    }

    // Stores the current device properties and clears all change flags.
    public final void resetFlags() {
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(11), settings.getModel(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(22), "Android", false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(23), settings.getAndroidOsVersion(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(12), settings.getCarrier(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(13), settings.getLanguage(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(14), "Android", false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(15), "2.4.0", false);
        ((PreferenceStore) store).writeInt(PreferenceKeys.getEncodedKey(16), settings.getTimeZoneOffset());
        ((PreferenceStore) store).writeInt(PreferenceKeys.getEncodedKey(17), settings.isTelephoneAvailable() ? Integer.MAX_VALUE : Integer.MAX_VALUE - 1);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(18), settings.getConnectionType(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(19), settings.getLocale(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(20), settings.getManufacturer(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(21), settings.getAppVersion(), false);
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(24), settings.getPackageName(), false);

        // Flags are cleared only after every write above; if a write throws, the flags keep their
        // values.
        hasModel = false;
        hasOs = false;
        hasCarrier = false;
        hasLanguage = false;
        hasLibPlatform = false;
        hasLibVersion = false;
        hasTimeZone = false;
        hasTelephone = false;
        hasConnectionType = false;
        hasLocale = false;
        hasManufacturer = false;
        hasAppVersion = false;
        hasOsVersion = false;
        hasPackageName = false;
    }
}
