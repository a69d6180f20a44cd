package com.telsarix.enginesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Static access to the "SecureViewFilter" preferences. All methods share one cached
 * SharedPreferences instance.
 */
public abstract class SecureViewPrefs {

	public static volatile SharedPreferences prefs = null;

	/**
	 * Writes are synchronized and use apply, so the write to disk happens asynchronously.
	 */
	public static synchronized void setFilterEnabled(Context context, boolean enabled) {
		SharedPreferences preferences = getPrefs(context);
		preferences.edit().putBoolean("IF", enabled).apply();
	}

	public static boolean isFilterEnabled(Context context) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getBoolean("IF", false);
	}

	public static boolean isSecureViewActive() {
		EngineConfig cfg = EngineConfig.getInstance();
		if(cfg == null)
			return false;

		Set<com.telsarix.enginesdk.secureview.DeviceFilter> filters = cfg.getSecureViewFilters();
		if(filters == null)
			return false;

		for(com.telsarix.enginesdk.secureview.DeviceFilter filter: filters) {
			if(filter.isFiltered())
				return true;
		}

		return false;
	}

	/**
	 * Reports true when no FlagHandler exists, as well as when flag 16 or flag 64 is allowed.
	 */
	public static boolean isRooted() {
		FlagHandler flagHandler = FlagHandler.getInstance();
		if(flagHandler == null)
			return true;

		return flagHandler.isAllowed(16) || flagHandler.isAllowed(64);
	}

	public static boolean isTemporarilyDisabled(Context context) {
		SharedPreferences preferences = getPrefs(context);
		// The "IRED" value is a wall-clock millisecond time. The 0 default means the feature is
		// never disabled.
		long timeToEnable = preferences.getLong("IRED", 0L);
		return timeToEnable > System.currentTimeMillis();
	}

	public static void registerPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
	}

	public static synchronized void setDisabledUntil(Context context, long enableAt) {
		getPrefs(context).edit().putLong("IRED", enableAt).apply();
	}

	public static void unregisterPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * The context passed on the first call decides the cached instance, and later contexts are
	 * ignored.
	 */
	public static SharedPreferences getPrefs(Context context) {
		if(prefs == null) {
			synchronized (SecureViewPrefs.class) { // Double-checked lock
				if (prefs == null) {
					prefs = context.getSharedPreferences("SecureViewFilter", Context.MODE_PRIVATE);
				}
			}
		}

		return prefs;
	}
}
