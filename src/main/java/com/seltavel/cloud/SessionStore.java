package com.seltavel.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** Keeps the auto-connect session and the server's uuid across launches (shared preferences). */
public class SessionStore {
    /**
     * Stays null until set, and getInstance() returns null until then.
     */
    public static SessionStore instance;

    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("Cloud_NPKI_Session", Context.MODE_PRIVATE);
    }

    public static SessionStore getInstance() {
        return instance;
    }

    public Session getSavedSession() {
        String userId = preferences.getString("userId", null);
        String deviceId = preferences.getString("deviceId", null);
        String publicKey = preferences.getString("publicKey", null);
        String privateKey = preferences.getString("privateKey", null);
        // If any one value is missing there is no saved session at all, never a partial one.
        if (userId == null || deviceId == null || publicKey == null || privateKey == null) {
            return null;
        }
        // Decoded with NO_WRAP, matching how setSavedSession encodes the keys.
        CloudCore keys = new CloudCore(Base64.decode(publicKey, Base64.NO_WRAP), Base64.decode(privateKey, Base64.NO_WRAP));
        // A restored session always has autoConnect true. A missing mode defaults to 1, which
        // turns caching off.
        return new Session(userId, deviceId, keys, preferences.getInt("operationMode", 1), true);
    }

    /** null forgets the saved session. */
    public void setSavedSession(Session session) {
        SharedPreferences.Editor editor = preferences.edit();
        // An invalid session is forgotten just like null, never stored half-filled.
        if (session == null || !session.isValid()) {
            editor.remove("userId").remove("deviceId").remove("publicKey").remove("privateKey").remove("operationMode");
        } else {
            editor.putString("userId", session.userId).putString("deviceId", session.deviceId)
                    .putString("publicKey", Base64.encodeToString(session.keys.publicKey, Base64.NO_WRAP))
                    .putString("privateKey", Base64.encodeToString(session.keys.privateKey, Base64.NO_WRAP))
                    .putInt("operationMode", session.operationMode);
        }
        // apply() writes to disk in the background. A read right after already sees the new
        // values.
        editor.apply();
    }

    public String getUuid() {
        return preferences.getString("uuid", null);
    }

    /** null forgets the uuid. */
    public void setUuid(String uuid) {
        if (uuid == null) {
            // Removing the key makes getUuid() return null again.
            preferences.edit().remove("uuid").apply();
        } else {
            preferences.edit().putString("uuid", uuid).apply();
        }
    }
}
