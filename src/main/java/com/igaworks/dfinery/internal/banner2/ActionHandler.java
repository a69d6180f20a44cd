package com.igaworks.dfinery.internal.banner2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ad module's stored state, one SharedPreferences file: per ad type (the action flags below)
 * the last profile group, version, disabled ids, auto-scroll interval and "has items" flag; the
 * install, click and run records per package; the requests that failed to send and wait for the
 * next sync; and the ids (app id, ad id, client store, screen size, last server uptime).
 */
public class ActionHandler {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ADLAYER = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_CONTENTS = 3;
    public static final int TYPE_RECOMMEND = 4;
    public static final int TYPE_AV_INFO = 5;
    public static final int TYPE_AV_INFO_VIEW = 6;

    /** ActionCache keeps one item list per type: remote = ad layer, local = banner, static = contents, fallback = recommend, queued = AV info. */
    public static final int TYPE_REMOTE = TYPE_ADLAYER;
    /**
     * These aliases share values with the ad types, so keys built from either name are the same
     * key.
     */
    public static final int TYPE_LOCAL = TYPE_BANNER;
    public static final int TYPE_STATIC = TYPE_CONTENTS;
    public static final int TYPE_FALLBACK = TYPE_RECOMMEND;
    public static final int TYPE_QUEUED = TYPE_AV_INFO;

    /** The server paths HttpTransport picks by type. */
    public static final int ADLAYER = TYPE_ADLAYER;
    public static final int BANNER = TYPE_BANNER;
    public static final int CONTENTS = TYPE_CONTENTS;
    public static final int RECOMMEND = TYPE_RECOMMEND;
    public static final int VIEWCOUNTER = TYPE_AV_INFO_VIEW;

    /** The banner pager's auto-scroll interval in seconds, as the server last sent it. */
    public static final String KEY_SCROLL_INTERVAL = "scroll_interval_" + TYPE_BANNER;

    /**
     * Changing this file name leaves every stored record and queued request behind in the old
     * file.
     */
    public static final String PREFS = "com.telsarix.v3mobileplus.adaction";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads only a fully built
     * instance.
     */
    public static volatile ActionHandler instance;

    public static ActionHandler getInstance() {
        if (instance == null) {
            synchronized (ActionHandler.class) {
                if (instance == null) {
                    instance = new ActionHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so any Context reaches the same file.
     */
    public final SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    // ids and device values

    public String getAppId(Context context) {
        return prefs(context).getString("app_id", "");
    }

    public void setAppId(Context context, String appId) {
        prefs(context).edit().putString("app_id", appId).apply();
    }

    public String getAdId(Context context) {
        return prefs(context).getString("ad_id", "");
    }

    public void setAdId(Context context, String adId) {
        prefs(context).edit().putString("ad_id", adId).apply();
    }

    public String getClientStore(Context context) {
        return prefs(context).getString("client_store", "");
    }

    public void setClientStore(Context context, String clientStore) {
        prefs(context).edit().putString("client_store", clientStore).apply();
    }

    /**
     * Reads "uptime", the key setUptime writes.
     */
    public long getLastSyncTime(Context context, long defValue) {
        return prefs(context).getLong("uptime", defValue);
    }

    public void setUptime(Context context, long uptime) {
        prefs(context).edit().putLong("uptime", uptime).apply();
    }

    public int getScreenWidth(Context context, int defValue) {
        return prefs(context).getInt("screen_width", defValue);
    }

    public int getScreenHeight(Context context, int defValue) {
        return prefs(context).getInt("screen_height", defValue);
    }

    public void setScreenSize(Context context, int width, int height) {
        prefs(context).edit().putInt("screen_width", width).putInt("screen_height", height).apply();
    }

    public void notifyBannerLoaded(Context context) {
        prefs(context).edit().putLong("banner_loaded_time", System.currentTimeMillis()).apply();
    }

    // per type

    /** The profile group list (JSON) the server last sent for the type; "" when none. */
    public String getStoredPayload(Context context, int actionFlag) {
        // Keys are per type; for example, type 2 reads "profile_group_2".
        return prefs(context).getString("profile_group_" + actionFlag, "");
    }

    public void setProfileGroup(Context context, int actionFlag, String profileGroup) {
        prefs(context).edit().putString("profile_group_" + actionFlag, profileGroup).apply();
    }

    public int getStoredInt(Context context, int actionFlag, int defValue) {
        return prefs(context).getInt("version_" + actionFlag, defValue);
    }

    public void setVersion(Context context, int actionFlag, int version) {
        prefs(context).edit().putInt("version_" + actionFlag, version).apply();
    }

    /** The disabled profile ids of the type, comma separated. */
    public String getStoredIds(Context context, int actionFlag) {
        return prefs(context).getString("disabled_ids_" + actionFlag, "");
    }

    public void setDisabledProfiles(Context context, int actionFlag, String ids) {
        prefs(context).edit().putString("disabled_ids_" + actionFlag, ids).apply();
    }

    /**
     * For TYPE_BANNER this writes "scroll_interval_2", the key named by KEY_SCROLL_INTERVAL.
     */
    public void setAutoScrollInterval(Context context, int actionFlag, int seconds) {
        prefs(context).edit().putInt("scroll_interval_" + actionFlag, seconds).apply();
    }

    /** True when the type's last list had items to show. */
    public boolean isActive(Context context, int actionFlag, boolean defValue) {
        return prefs(context).getBoolean("has_items_" + actionFlag, defValue);
    }

    public void setListFlag(Context context, int actionFlag, boolean hasItems) {
        prefs(context).edit().putBoolean("has_items_" + actionFlag, hasItems).apply();
    }

    // records per package

    public void markPending(Context context, int actionFlag, String packageName) {
        // Record keys are kind, type and package joined by "_", for example "install_2_" followed
        // by the package name. Only true is ever stored, so the key's presence is the record.
        prefs(context).edit().putBoolean("install_" + actionFlag + "_" + packageName, true).apply();
    }

    public boolean hasInstallRecord(Context context, int actionFlag, String packageName) {
        return prefs(context).getBoolean("install_" + actionFlag + "_" + packageName, false);
    }

    public void recordAction(Context context, int actionFlag, String packageName) {
        prefs(context).edit().putBoolean("click_" + actionFlag + "_" + packageName, true).apply();
    }

    public boolean hasClickRecord(Context context, int actionFlag, String packageName) {
        return prefs(context).getBoolean("click_" + actionFlag + "_" + packageName, false);
    }

    public void recordRun(Context context, int actionFlag, String packageName) {
        prefs(context).edit().putBoolean("run_" + actionFlag + "_" + packageName, true).apply();
    }

    public boolean hasRunRecord(Context context, int actionFlag, String packageName) {
        return prefs(context).getBoolean("run_" + actionFlag + "_" + packageName, false);
    }

    public String[] getImpressionPackages(Context context, int actionFlag) {
        return packagesWith(context, "run_" + actionFlag + "_");
    }

    public String[] getClickPackages(Context context, int actionFlag) {
        return packagesWith(context, "click_" + actionFlag + "_");
    }

    public String[] getConversionPackages(Context context, int actionFlag) {
        return packagesWith(context, "install_" + actionFlag + "_");
    }

    /** The packages that have a record under the prefix, or null when none has. */
    public final String[] packagesWith(Context context, String prefix) {
        java.util.ArrayList<String> packages = new java.util.ArrayList<>();
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith(prefix)) {
                packages.add(key.substring(prefix.length()));
            }
        }
        return packages.isEmpty() ? null : packages.toArray(new String[0]);
    }

    public void removeConversionRecord(Context context, int actionFlag, String packageName) {
        prefs(context).edit().remove("install_" + actionFlag + "_" + packageName).apply();
    }

    public void removeClickRecord(Context context, int actionFlag, String packageName) {
        prefs(context).edit().remove("click_" + actionFlag + "_" + packageName).apply();
    }

    public void removeImpressionRecord(Context context, int actionFlag, String packageName) {
        prefs(context).edit().remove("run_" + actionFlag + "_" + packageName).apply();
    }

    public void removePackageRecord(Context context, String packageName) {
        // The same as clearAppInfo: every install, click and run record of the package goes.
        clearAppInfo(context, packageName);
    }

    /** Drops the install records of the package (it was installed again: a replace). */
    public void clearCached(Context context, String packageName) {
        removeRecords(context, packageName, "install_");
    }

    /** Drops every record of the package (it was removed). */
    public void clearAppInfo(Context context, String packageName) {
        removeRecords(context, packageName, "install_", "click_", "run_");
    }

    public final void removeRecords(Context context, String packageName, String... kinds) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String kind : kinds) {
            // The record's type is unknown here, so types 1 through 6 are all tried. Removing an
            // absent key changes nothing.
            for (int type = TYPE_ADLAYER; type <= TYPE_AV_INFO_VIEW; type++) {
                editor.remove(kind + type + "_" + packageName);
            }
        }
        // A single editor, so all removals of the package are applied together.
        editor.apply();
    }

    // requests waiting to be sent again

    public final synchronized String[] getList(Context context, String key) {
        String stored = prefs(context).getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // getString turns any non-string element into its text.
                result[i] = array.getString(i);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public final synchronized void addToList(Context context, String key, String value) {
        JSONArray array;
        try {
            // Stored text that cannot be parsed is replaced by a new list, and the entries it held
            // are lost.
            array = new JSONArray(prefs(context).getString(key, "[]"));
        } catch (JSONException e) {
            array = new JSONArray();
        }
        // Duplicates are kept, so the same JSON saved twice is queued twice.
        array.put(value);
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    public final synchronized void removeFromList(Context context, String key, String value) {
        String[] items = getList(context, key);
        if (items == null) {
            return;
        }
        JSONArray kept = new JSONArray();
        boolean removed = false;
        for (String item : items) {
            // Only the first equal entry goes, so each extra copy stays queued until removed
            // again.
            if (!removed && item.equals(value)) {
                removed = true;
            } else {
                kept.put(item);
            }
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        // An emptied list drops the key, so getList returns null rather than an empty array.
        if (kept.length() == 0) {
            editor.remove(key);
        } else {
            editor.putString(key, kept.toString());
        }
        editor.apply();
    }

    /**
     * One queue per kind and type, for example "failed_click_2". AV info has a single queue with
     * no type.
     */
    public void saveFailedClick(Context context, int actionFlag, String json) { addToList(context, "failed_click_" + actionFlag, json); }
    public String[] getFailedClicks(Context context, int actionFlag) { return getList(context, "failed_click_" + actionFlag); }
    public void removeFailedClick(Context context, int actionFlag, String json) { removeFromList(context, "failed_click_" + actionFlag, json); }

    public void saveFailedPageview(Context context, int actionFlag, String json) { addToList(context, "failed_pageview_" + actionFlag, json); }
    public String[] getFailedPageviews(Context context, int actionFlag) { return getList(context, "failed_pageview_" + actionFlag); }
    public void removeFailedPageview(Context context, int actionFlag, String json) { removeFromList(context, "failed_pageview_" + actionFlag, json); }

    public void saveFailedInstall(Context context, int actionFlag, String json) { addToList(context, "failed_install_" + actionFlag, json); }
    public String[] getFailedInstalls(Context context, int actionFlag) { return getList(context, "failed_install_" + actionFlag); }
    public void removeFailedInstall(Context context, int actionFlag, String json) { removeFromList(context, "failed_install_" + actionFlag, json); }

    public void saveFailedReplace(Context context, int actionFlag, String json) { addToList(context, "failed_replace_" + actionFlag, json); }
    public String[] getFailedReplaces(Context context, int actionFlag) { return getList(context, "failed_replace_" + actionFlag); }
    public void removeFailedReplace(Context context, int actionFlag, String json) { removeFromList(context, "failed_replace_" + actionFlag, json); }

    public void saveFailedRun(Context context, int actionFlag, String json) { addToList(context, "failed_run_" + actionFlag, json); }
    public String[] getFailedRuns(Context context, int actionFlag) { return getList(context, "failed_run_" + actionFlag); }
    public void removeFailedRun(Context context, int actionFlag, String json) { removeFromList(context, "failed_run_" + actionFlag, json); }

    /**
     * Kept under the key "failed_avinfo" with no type in it.
     */
    public void saveFailedAvInfo(Context context, String json) { addToList(context, "failed_avinfo", json); }
    public String[] getFailedAvInfos(Context context) { return getList(context, "failed_avinfo"); }
    public void removeFailedAvInfo(Context context, String json) { removeFromList(context, "failed_avinfo", json); }
}
