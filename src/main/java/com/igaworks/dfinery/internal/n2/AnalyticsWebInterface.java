package com.igaworks.dfinery.internal.n2;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The "AnalyticsWebInterface" JavaScript bridge: the web pages log their events and user properties
 * through the app's Firebase Analytics.
 */
public class AnalyticsWebInterface {
    private final FirebaseAnalytics analytics;

    public AnalyticsWebInterface(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Runs on the WebView's JavaBridge thread, not the main thread, and any page loaded in the
     * WebView can call it.
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        analytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    private Bundle bundleFromJson(String json) {
        Bundle result = new Bundle();
        // Null or empty params log the event with no parameters.
        if (json == null || json.isEmpty()) return result;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // Integer is tested before Number, so 3 stays an int, while 3.5 and Long values
                // such as 5000000000 become doubles. Booleans, JSON null, nested objects and
                // arrays become strings, e.g. true gives "true".
                if (value instanceof String) result.putString(key, (String) value);
                else if (value instanceof Integer) result.putInt(key, (Integer) value);
                else if (value instanceof Number) result.putDouble(key, ((Number) value).doubleValue());
                else result.putString(key, String.valueOf(value));
            }
        } catch (JSONException e) {
            // Malformed JSON drops all parameters, but the event is still logged without them.
            return new Bundle();
        }
        return result;
    }
}
