/*
 * Lets callers that work in JSON text or plain values drive the Dfinery SDK, including JavaScript
 * through the annotated invoke(String). Input strings and JSONObjects are parsed, checked and
 * turned into calls on Dfinery, DfineryProperties and DfineryConfig. Bad input is logged and
 * dropped rather than thrown. invoke routes a message holding className, methodName and
 * methodParam to one of a fixed set of SDK operations. The other public methods wrap
 * initialization, session start and end, push token and advertising ID lookups, notification
 * channels and groups, and incoming or opened pushes. The bridge holds no mutable state of its
 * own; all of it lives in the Dfinery singleton and its preferences.
 */
package com.igaworks.dfinery;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.dfinery.constants.DFIdentity;
import com.igaworks.dfinery.internal.job.AdvertisingIdCallback;
import com.igaworks.dfinery.internal.n.NotificationChannels;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.push2.DefaultDfineryPushPayload;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Unused")
public class DfineryBridge {

    public static final String JAVASCRIPT_INTERFACE_NAME = "dfineryInternalBridge";

    /**
     * Request code passed to Activity.requestPermissions by requestNotificationPermission
     * (2147483646), so the result arrives in onRequestPermissionsResult under this code.
     */
    public static final int REQUEST_CODE_FOR_PERMISSION = Integer.MAX_VALUE - 1;

    /**
     * JSON keys read by createNotificationChannel; id, importance and name must all be present,
     * and every other key is applied only when present.
     */
    public static final String NOTIFICATION_CHANNEL_PROPERTY_ID = "id";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_IMPORTANCE = "importance";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_NAME = "name";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_DESCRIPTION = "description";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_BADGE = "badge";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_SOUND = "sound";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_SOUND_URI = "soundUri";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_LIGHTS = "lights";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_VIBRATION = "vibration";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_VISIBILITY = "visibility";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_BYPASS_DND = "bypassDnd";
    public static final String NOTIFICATION_CHANNEL_PROPERTY_GROUP_ID = "groupId";

    /**
     * Positional argument keys inside the methodParam object of an invoke message; for example
     * logEvent reads args1 as the event name and args2 as its parameter object.
     */
    public static final String KEY_ANY_METHOD_ARGS_1 = "args1";
    public static final String KEY_ANY_METHOD_ARGS_2 = "args2";
    public static final String KEY_ANY_METHOD_ARGS_3 = "args3";
    public static final String KEY_ANY_METHOD_ARGS_4 = "args4";
    public static final String KEY_ANY_METHOD_ARGS_5 = "args5";

    /**
     * Keys read from the config JSON given to init(Context, String, String); a key that is absent
     * leaves that builder setting untouched.
     */
    public static final String KEY_INIT_CONFIG_LOG_ENABLE = "android_log_enable";
    public static final String KEY_INIT_CONFIG_LOG_LEVEL = "android_log_level";
    public static final String KEY_INIT_CONFIG_ANDROID_NOTIFICATION_CHANNEL_ID = "android_notification_channel_id";
    public static final String KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ICON_NAME = "android_notification_icon_name";
    public static final String KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ICON_RESOURCE_ID = "android_notification_icon_resource_id";
    public static final String KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ACCENT_COLOR = "android_notification_accent_color";

    /**
     * JSON keys read by createNotificationChannelGroup; both must be present.
     */
    public static final String NOTIFICATION_CHANNEL_GROUP_PROPERTY_ID = "id";
    public static final String NOTIFICATION_CHANNEL_GROUP_PROPERTY_NAME = "name";

    /**
     * Mirrors the NotificationManager importance values 0 to 5, so callers can put these numbers
     * in the "importance" property; createNotificationChannel replaces anything outside that range
     * with IMPORTANCE_DEFAULT.
     */
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE_NONE = NotificationManager.IMPORTANCE_NONE;
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE_MIN = NotificationManager.IMPORTANCE_MIN;
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_DEFAULT;
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE_HIGH = NotificationManager.IMPORTANCE_HIGH;
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE_MAX = NotificationManager.IMPORTANCE_MAX;
    /**
     * Mirrors Notification visibility values, where SECRET is -1, PRIVATE is 0 and PUBLIC is 1;
     * createNotificationChannel accepts only -1 to 1.
     */
    public static final int NOTIFICATION_CHANNEL_VISIBILITY_PRIVATE = Notification.VISIBILITY_PRIVATE;
    public static final int NOTIFICATION_CHANNEL_VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;
    public static final int NOTIFICATION_CHANNEL_VISIBILITY_SECRET = Notification.VISIBILITY_SECRET;

    /**
     * Top-level keys of an invoke message, for example
     * {"className":"Dfinery","methodName":"logEvent","methodParam":{...}}.
     */
    public static final String KEY_OBJECT_METHOD_PARAM = "methodParam";
    public static final String KEY_STRING_CLASS_NAME = "className";
    public static final String KEY_STRING_METHOD_NAME = "methodName";

    /**
     * Returns the shared bridge held by the nested Singleton class, whose instance is created when
     * that class is first initialized.
     */
    public static DfineryBridge getInstance() {
        return DfineryBridge.Singleton.get();
    }

    public static class Singleton {
        public static final DfineryBridge instance = new DfineryBridge();

        public static DfineryBridge get() {
            return instance;
        }
    }

    /**
     * 초기화
     */
    public void init(Context context) {
        // A null context stops here with a log line, and the SDK is not initialized at all.
        if (ObjectUtils.isNull(context)) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }

        // Null service key and null config let Dfinery.initSdk fall back to whatever it resolves
        // on its own.
        Dfinery.getInstance().initSdk(context, null, null);
    }

    /**
     * 초기화
     */
    public void init(Context context, String serviceKey) {
        if (ObjectUtils.isNull(context)) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }

        Dfinery.getInstance().initSdk(context, serviceKey, null);
    }

    /**
     * 초기화
     */
    public void init(Context context, String serviceKey, String configString) {
        // Same null guard as the other init overloads; an empty or unparseable configString still
        // initializes, just with a null config.
        if (ObjectUtils.isNull(context)) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }
        if (ObjectUtils.isEmpty(configString)) {
            Dfinery.getInstance().initSdk(context, serviceKey, null);
            return;
        }

        SafeJsonObject jsonObject = null;

        try {
            // A JSONException leaves jsonObject null, which the next check turns into a plain
            // initSdk call with no config.
            jsonObject = new SafeJsonObject(configString);
        } catch (JSONException e) {
            Dfinery.getInstance().getLogger().w("DfineryBridge", e, false);
        }

        if (null == jsonObject) {
            Dfinery.getInstance().initSdk(context, serviceKey, null);
            return;
        }

        // Each setting below is copied only when its key exists, so a config of
        // {"android_log_level":3} sets the log level and nothing else.
        DfineryConfig.Builder builder = new DfineryConfig.Builder();

        if (jsonObject.has(KEY_INIT_CONFIG_LOG_ENABLE)) {
            // The if/else passes on only the boolean, so {"android_log_enable":false} explicitly
            // turns logging off rather than leaving the default.
            if (jsonObject.optBoolean(KEY_INIT_CONFIG_LOG_ENABLE)) {
                builder.setLogEnable(true);
            } else {
                builder.setLogEnable(false);
            }
        }

        if (jsonObject.has(KEY_INIT_CONFIG_LOG_LEVEL)) {
            // A present but non-numeric level falls back to Log.ERROR (6).
            builder.setLogLevel(jsonObject.optInt(KEY_INIT_CONFIG_LOG_LEVEL, Log.ERROR));
        }

        if (jsonObject.has(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_CHANNEL_ID)) {
            builder.setDefaultNotificationChannelId(jsonObject.optString(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_CHANNEL_ID));
        }

        if (jsonObject.has(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ICON_NAME)) {
            builder.setNotificationIconName(jsonObject.optString(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ICON_NAME));
        }

        if (jsonObject.has(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ICON_RESOURCE_ID)) {
            builder.setNotificationIcon(jsonObject.optInt(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ICON_RESOURCE_ID));
        }

        if (jsonObject.has(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ACCENT_COLOR)) {
            // The color string goes through Color.parseColor; for example "#FF0000" yields
            // 0xFFFF0000 and is applied.
            String color = jsonObject.optString(KEY_INIT_CONFIG_ANDROID_NOTIFICATION_ACCENT_COLOR);
            int colorInt = 0;

            if (ObjectUtils.isEmpty(color)) {
                DebugLog.log("DfineryBridge", "Color Parse Error.", false);
            } else {
                try {
                    colorInt = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    DebugLog.log("DfineryBridge", "Color Parse Error.", false);
                }
            }

            // Zero doubles as the "not parsed" marker, so an empty string, a parse failure and a
            // color that parses to 0 ("#00000000") all leave the accent color unset.
            if (colorInt != 0) {
                builder.setNotificationAccentColor(colorInt);
            }
        }

        // The built config is handed over together with the service key, which may be null.
        Dfinery.getInstance().initSdk(context, serviceKey, builder.build());
    }

    /**
     * Session 시작
     */
    @SuppressWarnings({"unused", "unchecked"})
    public void startSession(@Nullable Activity activity) {
        // Debug-mode activation is given the activity before the SDK records it as resumed; a null
        // activity is forwarded as is to both calls.
        Dfinery.getInstance().activateDebugMode(activity);
        Dfinery.getInstance().onActivityResumed(activity);
    }

    /**
     * Session 종료
     */
    @SuppressWarnings({"unused", "unchecked"})
    public void endSession(@Nullable Activity activity) {
        // Ends the session by reporting the activity as paused to the SDK.
        Dfinery.getInstance().onActivityPaused(activity);
    }

    /**
     * Fetches the Firebase Cloud Messaging token and reports it asynchronously when the Task
     * completes; a null callback returns at once without starting the fetch.
     */
    public void getPushToken(final DfineryBridgeCallback callback) {
        if (null == callback) {
            DebugLog.log("DfineryBridge", "callback is null", false);
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed Task is reported as an empty string, so callers see "" rather than an
                // exception.
                if (!task.isSuccessful()) {
                    callback.onCallback("");
                    return;
                }

                callback.onCallback(task.getResult());
            }
        });
    }

    /**
     * Delegates to Dfinery.fetchAdvertisingId and forwards both the ID, which may be null, and the
     * limit-ad-tracking flag unchanged to the caller's callback.
     */
    public void getGoogleAdvertisingId(Context context, final DfineryGetGoogleAdvertisingIdCallback callback) {
        if (null == callback) {
            DebugLog.log("DfineryBridge", "callback is null", false);
            return;
        }

        Dfinery.getInstance().fetchAdvertisingId(context, new AdvertisingIdCallback() {
            @Override
            public void onFinished(@Nullable String advertisingId, boolean limitAdTrackingEnabled) {
                callback.onCallback(advertisingId, limitAdTrackingEnabled);
            }
        });
    }

    /**
     * Converts a string key to a DFIdentity through DFIdentity.get; an empty key or a key with no
     * matching identity is logged and ignored, and the value is passed on unchecked.
     */
    public void setIdentity(@NonNull String key, @NonNull String value) {
        if (ObjectUtils.isEmpty(key)) {
            DebugLog.log("DfineryBridge", "identity key is empty or null", false);
            return;
        }

        DFIdentity identityKey = DFIdentity.get(key);

        if (ObjectUtils.isNull(identityKey)) {
            DebugLog.log("DfineryBridge", "No matching user identity key found.", false);
            return;
        }

        DfineryProperties.setIdentity(identityKey, value);
    }

    /**
     * Builds a DFIdentity-to-string map from the JSON object, skipping keys that DFIdentity.get
     * does not recognize.
     */
    public void setIdentities(JSONObject value) {
        if (ObjectUtils.isJsonObjectEmpty(value)) {
            DebugLog.log("DfineryBridge", "identity values is empty or null", false);
            return;
        }

        Map<DFIdentity, String> map = new HashMap<>();
        Iterator<String> keys = value.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            DFIdentity identityKey = DFIdentity.get(key);

            if (ObjectUtils.isNull(identityKey)) {
                DebugLog.log("DfineryBridge", "No matching user identity key found.", false);
                continue;
            }

            // optString turns non-string JSON values into their text, so a numeric 123 is stored
            // as "123".
            String identityValue = value.optString(key);

            map.put(identityKey, identityValue);
        }

        // Called even when every key was skipped, in which case the map is empty.
        DfineryProperties.setIdentities(map);
    }

    /**
     * Dispatches one JSON message to an SDK operation and always returns null. Empty text,
     * unparseable JSON, an empty className or methodName, and any unknown class or method name all
     * end without effect, logged where noted.
     */
    @JavascriptInterface
    public String invoke(String message) {
        if (ObjectUtils.isEmpty(message)) {
            Dfinery.getInstance().getLogger().i("DfineryBridge", "An event has arrived at the bridge but message is empty", false);
            return null;
        }

        Dfinery.getInstance().getLogger().i("DfineryBridge", StringUtils.concat("An event has arrived at the bridge. ", message), false);
        SafeJsonObject jsonObject = null;

        try {
            jsonObject = new SafeJsonObject(message);
        } catch (JSONException e) {
            Dfinery.getInstance().getLogger().w("DfineryBridge", e, false);
        }

        if (null == jsonObject) {
            return null;
        }

        String className = jsonObject.optString(KEY_STRING_CLASS_NAME);

        if (ObjectUtils.isEmpty(className)) {
            DebugLog.log("DfineryBridge", "className is null or empty", false);
            return null;
        }

        String methodName = jsonObject.optString(KEY_STRING_METHOD_NAME);

        if (ObjectUtils.isEmpty(methodName)) {
            DebugLog.log("DfineryBridge", "methodName is null or empty", false);
            return null;
        }

        // Left null when methodParam is missing or not an object; the operations that need
        // arguments check for that before reading from it.
        JSONObject methodParams = jsonObject.optJSONObject(KEY_OBJECT_METHOD_PARAM);

        switch (className) {
            case "Dfinery":
                switch (methodName) {
                    case "logEvent":
                        // logEvent requires methodParam; args2 may be missing, in which case
                        // optJSONObject passes null as the event parameters.
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        String eventName = methodParams.optString(KEY_ANY_METHOD_ARGS_1);
                        JSONObject eventParams = methodParams.optJSONObject(KEY_ANY_METHOD_ARGS_2);

                        Dfinery.getInstance().logEvent(eventName, eventParams);
                        break;

                    // enableSDK and disableSDK take no arguments, so methodParam is not checked
                    // for them.
                    case "enableSDK":
                        Dfinery.getInstance().enableSDK();
                        break;

                    case "disableSDK":
                        Dfinery.getInstance().disableSDK();
                        break;
                }
                break;

            case "DfineryProperties":
                switch (methodName) {
                    case "setIdentity":
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        // Missing args come back from optString as "", and an empty key is then
                        // rejected inside setIdentity.
                        String key = methodParams.optString(KEY_ANY_METHOD_ARGS_1);
                        String value = methodParams.optString(KEY_ANY_METHOD_ARGS_2);

                        setIdentity(key, value);
                        break;

                    case "setIdentities":
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        // setIdentities needs args1 to be a non-empty JSON object; anything else
                        // is logged and skipped.
                        JSONObject identities = methodParams.optJSONObject(KEY_ANY_METHOD_ARGS_1);

                        if (ObjectUtils.isJsonObjectEmpty(identities)) {
                            DebugLog.log("DfineryBridge", "value is null or empty", true);
                            break;
                        }

                        setIdentities(identities);
                        break;

                    case "resetIdentity":
                        DfineryProperties.resetIdentity();
                        break;

                    case "setUserProfile":
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        try {
                            String profileKey = methodParams.optString(KEY_ANY_METHOD_ARGS_1);
                            // get rather than opt, so a missing args2 throws a JSONException and
                            // is logged; the raw JSON type (Integer, Double, Boolean, String,
                            // JSONArray and so on) decides how setUserProfile stores it.
                            Object profileValue = methodParams.get(KEY_ANY_METHOD_ARGS_2);

                            setUserProfile(profileKey, profileValue);
                        } catch (JSONException e) {
                            Dfinery.getInstance().getLogger().w("DfineryBridge", e, false);
                        }
                        break;

                    case "setUserProfiles":
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        // A missing or non-object args1 gives null, which setUserProfiles logs and
                        // ignores.
                        JSONObject values = methodParams.optJSONObject(KEY_ANY_METHOD_ARGS_1);

                        setUserProfiles(values);
                        break;

                    case "setPushToken":
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        // The token is passed as text; a missing args1 becomes "".
                        DfineryProperties.setPushToken(methodParams.optString(KEY_ANY_METHOD_ARGS_1));
                        break;

                    case "setGoogleAdvertisingId":
                        if (ObjectUtils.isJsonObjectEmpty(methodParams)) {
                            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
                            break;
                        }

                        // args1 is the advertising ID and args2 the limit-ad-tracking flag, which
                        // defaults to false when absent.
                        DfineryProperties.setGoogleAdvertisingId(methodParams.optString(KEY_ANY_METHOD_ARGS_1), methodParams.optBoolean(KEY_ANY_METHOD_ARGS_2));
                        break;
                }
                break;
        }

        return null;
    }

    /**
     * Non-empty objects are passed through JsonUtils.wrap, turned back into text, and sent down
     * the same parse-and-dispatch path as invoke(String), so both entry points behave the same.
     */
    public String invoke(JSONObject jsonObject) {
        if (ObjectUtils.isJsonObjectEmpty(jsonObject)) {
            Dfinery.getInstance().getLogger().i("DfineryBridge", "An event has arrived at the bridge but message is empty", false);
            return null;
        }

        return invoke(JsonUtils.wrap(jsonObject).toString());
    }

    /**
     * Stores a profile value according to its runtime type: Integer and Long are widened to long,
     * Double and Float to double, Boolean as a boolean, String as a date when it matches the
     * timestamp pattern, and a non-empty JSONArray as is. Any other type, including null, is
     * dropped without a log.
     */
    public void setUserProfile(@NonNull String key, @Nullable Object value) {
        if (ObjectUtils.isEmpty(key)) {
            DebugLog.log("DfineryBridge", "user profile key is empty or null", false);
            return;
        }

        if (value instanceof Integer || value instanceof Long) {
            DfineryProperties.setUserProfile(key, ((Number) value).longValue());
            return;
        }

        if (value instanceof Double || value instanceof Float) {
            DfineryProperties.setUserProfile(key, ((Number) value).doubleValue());
            return;
        }

        if (value instanceof Boolean) {
            DfineryProperties.setUserProfile(key, (boolean)value);
            return;
        }

        if (value instanceof String) {
            String stringValue = (String) value;

            // Only strings matching yyyy-MM-dd'T'HH:mm:ss.SSS'Z' are treated as dates; every other
            // string is stored as plain text.
            if (DateUtils.validate(stringValue, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
                DateFormat format = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                try {
                    DfineryProperties.setUserProfile(key, format.parse(stringValue));
                    return;
                } catch (ParseException e) {
                    // If parsing fails after the pattern check passed, the code falls through and
                    // stores the original string instead of a date.
                    Dfinery.getInstance().getLogger().v("DfineryBridge", "It does not fit the datetime format.", false);
                }
            }

            DfineryProperties.setUserProfile(key, stringValue);
            return;
        }

        if (value instanceof JSONArray) {
            JSONArray values = (JSONArray) value;

            // An empty array is logged and not stored.
            if (ObjectUtils.isJsonArrayEmpty(values)) {
                DebugLog.log("DfineryBridge", "user profile value is empty or null", false);
                return;
            }

            DfineryProperties.setUserProfile(key, values);
        }
    }

    /**
     * Copies every key and raw value into a map and hands the whole map to
     * DfineryProperties.setUserProfiles. The values are not converted here, unlike the
     * single-value path in setUserProfile.
     */
    public void setUserProfiles(@Nullable JSONObject value) {
        if (ObjectUtils.isJsonObjectEmpty(value)) {
            DebugLog.log("DfineryBridge", "user profile values is empty or null", false);
            return;
        }

        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = value.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            if (ObjectUtils.isNull(key)) {
                continue;
            }

            try {
                // get throws only for a key without a value; such a key is logged and left out,
                // and the loop continues with the remaining keys.
                map.put(key, value.get(key));
            } catch (JSONException e) {
                Dfinery.getInstance().getLogger().w("DfineryBridge", e, false);
            }
        }

        DfineryProperties.setUserProfiles(map);
    }

    /**
     * Returns the stored payload of the most recently clicked push, once. A non-empty value is
     * removed after it is read, so a second call returns null until a new payload is written. An
     * empty stored string is also reported as null.
     */
    public @Nullable String getRecentlyClickedPush(@NonNull Context context) {
        Preferences preferences = Dfinery.getInstance().getOrCreatePreferences(context);
        // Reads the entry under PreferenceKeys.getEncodedKey(44), which requires the Preferences
        // object returned by Dfinery to be a PreferenceStore.
        String pushPayloadString = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(44), false);

        if (ObjectUtils.isEmpty(pushPayloadString)) {
            pushPayloadString = null;
        }

        if (ObjectUtils.isNotEmpty(pushPayloadString)) {
            // Removal happens only when something was read, which makes the read a consume-once
            // operation.
            Preferences preferences_ = Dfinery.getInstance().getOrCreatePreferences(context);
            ((PreferenceStore) preferences_).remove(PreferenceKeys.getEncodedKey(44));
        }

        return pushPayloadString;
    }

    /**
     * Applies one config change to an SDK that is already running. Each case builds a fresh
     * DfineryConfig holding only that one setting and passes it to Dfinery.applyConfig. An empty
     * methodParam or an unknown methodName applies nothing, and the method always returns null.
     */
    public String invokeDfineryConfig(Context context, @NonNull String methodName, @NonNull JSONObject methodParam) {
        if (ObjectUtils.isJsonObjectEmpty(methodParam)) {
            DebugLog.log("DfineryBridge", "methodParam is null or empty", false);
            return null;
        }

        switch (methodName) {
            case "setLogEnable":
                boolean logEnable = methodParam.optBoolean(KEY_ANY_METHOD_ARGS_1);
                DfineryConfig dfineryConfig = new DfineryConfig.Builder()
                        .setLogEnable(logEnable)
                        .build();

                Dfinery.getInstance().applyConfig(context, dfineryConfig);
                break;

            case "setLogLevel":
                // A missing args1 gives optInt's default of 0 as the log level.
                int logLevel = methodParam.optInt(KEY_ANY_METHOD_ARGS_1);
                DfineryConfig logLevelConfig = new DfineryConfig.Builder()
                        .setLogLevel(logLevel)
                        .build();

                Dfinery.getInstance().applyConfig(context, logLevelConfig);
                break;

            case "setDefaultNotificationChannelId":
                String channelId = methodParam.optString(KEY_ANY_METHOD_ARGS_1);
                DfineryConfig channelConfig = new DfineryConfig.Builder()
                        .setDefaultNotificationChannelId(channelId)
                        .build();

                Dfinery.getInstance().applyConfig(context, channelConfig);
                break;

            case "setNotificationIconName":
                String iconName = methodParam.optString(KEY_ANY_METHOD_ARGS_1);
                DfineryConfig iconNameConfig = new DfineryConfig.Builder()
                        .setNotificationIconName(iconName)
                        .build();

                Dfinery.getInstance().applyConfig(context, iconNameConfig);
                break;

            case "setNotificationIcon":
                // The resource id is taken as an int; a missing args1 gives 0.
                int iconResourceId = methodParam.optInt(KEY_ANY_METHOD_ARGS_1);
                DfineryConfig iconConfig = new DfineryConfig.Builder()
                        .setNotificationIcon(iconResourceId)
                        .build();

                Dfinery.getInstance().applyConfig(context, iconConfig);
                break;

            case "setNotificationAccentColor":
                // Same zero-as-failure rule as in init: for example "#0000FF" parses to 0xFF0000FF
                // and is applied, while "blue!" fails to parse, stays 0 and is skipped.
                int color = 0;
                String colorString = methodParam.optString(KEY_ANY_METHOD_ARGS_1);

                if (ObjectUtils.isEmpty(colorString)) {
                    DebugLog.log("DfineryBridge", "Color Parse Error.", false);
                } else {
                    try {
                        color = Color.parseColor(colorString);
                    } catch (IllegalArgumentException e) {
                        DebugLog.log("DfineryBridge", "Color Parse Error.", false);
                    }
                }

                if (color != 0) {
                    DfineryConfig accentColorConfig = new DfineryConfig.Builder()
                            .setNotificationAccentColor(color)
                            .build();

                    Dfinery.getInstance().applyConfig(context, accentColorConfig);
                }
                break;
        }

        return null;
    }

    /**
     * Asks for POST_NOTIFICATIONS only on API 33 (TIRAMISU) and above; on older versions the call
     * does nothing, because that runtime permission does not exist there.
     */
    public void requestNotificationPermission(@NonNull Activity activity) {
        if (null == activity) {
            DebugLog.log("DfineryBridge", "activity is null", false);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] requestPermission = new String[1];
            requestPermission[0] = Manifest.permission.POST_NOTIFICATIONS;

            activity.requestPermissions(requestPermission, REQUEST_CODE_FOR_PERMISSION);
        }
    }

    /**
     * Builds a NotificationChannel from a JSON description and registers it with
     * NotificationManager. Channels exist only from API 26 (O), so on older versions the method
     * returns after the argument checks.
     */
    public void createNotificationChannel(Context context, @NonNull String properties) {
        if (null == context) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }

        if (ObjectUtils.isEmpty(properties)) {
            DebugLog.log("DfineryBridge", "properties is null or empty", false);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        SafeJsonObject safeJsonObject = null;

        try {
             safeJsonObject = new SafeJsonObject(properties);
        } catch (JSONException e) {
            Dfinery.getInstance().getLogger().w("DfineryBridge", e,false);
        }

        if (null == safeJsonObject) {
            return;
        }

        // Presence of id, importance and name is checked first; the id is then checked again for
        // emptiness, because a present key can still hold "".
        if (!safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_ID)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_PROPERTY_ID is required", false);
            return;
        }

        if (!safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_IMPORTANCE)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_PROPERTY_IMPORTANCE is required", false);
            return;
        }

        if (!safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_NAME)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_PROPERTY_NAME is required", false);
            return;
        }

        String channelId = safeJsonObject.optString(NOTIFICATION_CHANNEL_PROPERTY_ID);

        if (ObjectUtils.isEmpty(channelId)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_PROPERTY_ID is required", false);
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = safeJsonObject.optString(NOTIFICATION_CHANNEL_PROPERTY_NAME);
        int importance;
        int i = safeJsonObject.optInt(NOTIFICATION_CHANNEL_PROPERTY_IMPORTANCE);

        // Importance must lie within 0 to 5 (IMPORTANCE_NONE to IMPORTANCE_MAX); for example 7 or
        // -2 become IMPORTANCE_DEFAULT (3).
        if (i < 0 || i > 5) {
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            importance = i;
        }

        NotificationChannel channel = NotificationChannels.createChannel(channelId, channelName, importance);

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_DESCRIPTION)) {
            channel.setDescription(safeJsonObject.optString(NOTIFICATION_CHANNEL_PROPERTY_DESCRIPTION));
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_BADGE)) {
            channel.setShowBadge(safeJsonObject.optBoolean(NOTIFICATION_CHANNEL_PROPERTY_BADGE));
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_SOUND)) {
            // sound:true selects the device's default notification sound, and sound:false leaves
            // the channel's sound as NotificationChannels.createChannel set it.
            if (safeJsonObject.optBoolean(NOTIFICATION_CHANNEL_PROPERTY_SOUND)) {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
            }
        }

        // Handled after the boolean sound flag, so a non-empty soundUri replaces any sound chosen
        // above.
        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_SOUND_URI)) {
            String soundFileName = safeJsonObject.optString(NOTIFICATION_CHANNEL_PROPERTY_SOUND_URI);

            if (ObjectUtils.isNotEmpty(soundFileName)) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                try {
                    int soundResource = context.getResources().getIdentifier(soundFileName, "raw", context.getPackageName());
                    if (soundResource > 0) {
                        soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundResource);
                    }
                } catch (Exception e) {
                    Dfinery.getInstance().getLogger().w("DfineryBridge", e, false);
                }

                channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_LIGHTS)) {
            channel.enableLights(safeJsonObject.optBoolean(NOTIFICATION_CHANNEL_PROPERTY_LIGHTS));
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_VIBRATION)) {
            channel.enableVibration(safeJsonObject.optBoolean(NOTIFICATION_CHANNEL_PROPERTY_VIBRATION));
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_VISIBILITY)) {
            int d = safeJsonObject.optInt(NOTIFICATION_CHANNEL_PROPERTY_VISIBILITY);
            int visibility;

            // Visibility must lie within -1 to 1 (SECRET, PRIVATE, PUBLIC); for example 5 becomes
            // VISIBILITY_PUBLIC.
            if (d < -1 || d > 1) {
                visibility = Notification.VISIBILITY_PUBLIC;
            } else {
                visibility = d;
            }

            channel.setLockscreenVisibility(visibility);
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_BYPASS_DND)) {
            channel.setBypassDnd(safeJsonObject.optBoolean(NOTIFICATION_CHANNEL_PROPERTY_BYPASS_DND));
        }

        if (safeJsonObject.has(NOTIFICATION_CHANNEL_PROPERTY_GROUP_ID)) {
            // Links the channel to a group by id; createNotificationChannelGroup can register such
            // a group.
            channel.setGroup(safeJsonObject.optString(NOTIFICATION_CHANNEL_PROPERTY_GROUP_ID));
        }

        // Registration happens only after every optional property has been applied to the channel.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Deletes a channel by id after the null-context, empty-id and API 26 checks.
     */
    public void deleteNotificationChannel(Context context, @NonNull String channelId) {
        if (null == context) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }

        if (ObjectUtils.isEmpty(channelId)) {
            DebugLog.log("DfineryBridge", "channelId is null or empty", false);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannel(channelId);
    }

    /**
     * Registers a NotificationChannelGroup from JSON with "id" and "name"; both keys must be
     * present, the id must not be empty, and the call does nothing below API 26.
     */
    public void createNotificationChannelGroup(Context context, @NonNull String properties) {
        if (null == context) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }

        if (ObjectUtils.isEmpty(properties)) {
            DebugLog.log("DfineryBridge", "properties is null or empty", false);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        SafeJsonObject safeJsonObject = null;

        try {
            safeJsonObject = new SafeJsonObject(properties);
        } catch (JSONException e) {
            Dfinery.getInstance().getLogger().w("DfineryBridge", e,false);
        }

        if (null == safeJsonObject) {
            return;
        }

        if (!safeJsonObject.has(NOTIFICATION_CHANNEL_GROUP_PROPERTY_ID)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_GROUP_PROPERTY_ID is required", false);
            return;
        }

        if (!safeJsonObject.has(NOTIFICATION_CHANNEL_GROUP_PROPERTY_NAME)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_GROUP_PROPERTY_NAME is required", false);
            return;
        }

        String id = safeJsonObject.optString(NOTIFICATION_CHANNEL_GROUP_PROPERTY_ID);

        if (ObjectUtils.isEmpty(id)) {
            DebugLog.log("DfineryBridge", "NOTIFICATION_CHANNEL_GROUP_PROPERTY_ID is required", false);
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String name = safeJsonObject.optString(NOTIFICATION_CHANNEL_GROUP_PROPERTY_NAME);
        final NotificationChannelGroup group = new NotificationChannelGroup(id, name);

        notificationManager.createNotificationChannelGroup(group);
    }

    /**
     * Deletes a channel group by id after the same null, empty and API level checks as the other
     * channel methods.
     */
    public void deleteNotificationChannelGroup(Context context, @NonNull String channelGroupId) {
        if (null == context) {
            DebugLog.log("DfineryBridge", "context is null", false);
            return;
        }

        if (ObjectUtils.isEmpty(channelGroupId)) {
            DebugLog.log("DfineryBridge", "channelGroupId is null or empty", false);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannelGroup(channelGroupId);
    }

    /**
     * Flattens a JSON push message into a Bundle of strings and returns whatever
     * Dfinery.handlePushBundle decides for it.
     */
    public boolean handleRemoteMessage(Context context, @NonNull String message) {
        if (ObjectUtils.isEmpty(message)) {
            Dfinery.getInstance().getLogger().d("DfineryBridge", "message is null or empty", false);
            return false;
        }

        Bundle bundle = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(message);
            Bundle temp = new Bundle();
            Iterator<String> keys = jsonObject.keys();

            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns every top-level value into text, so a nested object is
                    // stored as its JSON string and 5 as "5".
                    String value = jsonObject.getString(key);

                    temp.putString(key, value);
                }
            } catch (Exception e) {
                Dfinery.getInstance().getLogger().w("Utils", e, true);
            }

            // If the loop stops partway, the keys copied so far are still used. If the message is
            // not valid JSON at all, the empty Bundle created above is passed on.
            bundle = temp;
        } catch (JSONException e) {
            Dfinery.getInstance().getLogger().w("Utils", e, true);
        }

        return Dfinery.getInstance().handlePushBundle(context, bundle);
    }

    @SuppressWarnings("ConstantConditions")
    public @Nullable String handlePushNotificationOpened(@NonNull Activity activity) {
        DefaultDfineryPushPayload pushPayload = Dfinery.getInstance().handlePushNotificationOpened(activity);

        if (ObjectUtils.isNotNull(pushPayload)) {
            JSONObject jsonObject = pushPayload.toJson();

            if (ObjectUtils.isJsonObjectEmpty(jsonObject)) {
                DebugLog.log("DfineryBridge", "push payload json is null or empty", true);
                return null;
            }
            return jsonObject.toString();
        }
        DebugLog.log("DfineryBridge", "push payload is null", true);
        return null;
    }

    /**
     * Receives the result of getGoogleAdvertisingId: the ID, which may be null, and whether
     * limit-ad-tracking is on.
     */
    public interface DfineryGetGoogleAdvertisingIdCallback {
        void onCallback(@Nullable String advertisingId, boolean limitAdTrackingEnabled);
    }

    /**
     * Receives the push token from getPushToken, or "" when the token fetch fails.
     */
    public interface DfineryBridgeCallback {
        void onCallback(String token);
    }
}
