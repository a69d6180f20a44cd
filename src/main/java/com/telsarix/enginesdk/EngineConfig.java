package com.telsarix.enginesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.telsarix.enginesdk.secureview.DeviceFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Engine settings read from the engine's mmsv2.ini (sections flattened to "section.key"); a key the
 * file lacks gives the default. create() reads the shared copy that a partner product leaves
 * beside it (mmsv2.shared.ini). Also keeps the package result cache files of the store scan.
 */
public class EngineConfig {
    public static final String TAG = "EngineConfig";
    public static final String SHARED_INI_NAME = "mmsv2.shared.ini";
    public static final String PREFS_NAME = "engine_config";

    /**
     * Built once by getInstance(). If that runs before SDKManager.initialize has set the context,
     * the path stays null for good, and every getter returns its default.
     */
    public static volatile EngineConfig instance = null;

    public final Map<String, String> values = new HashMap<>();
    public final String iniPath;

    public EngineConfig(String iniPath) {
        this.iniPath = iniPath;
        reload();
    }

    public static synchronized EngineConfig getInstance() {
        if (instance == null) {
            Context context = SDKManager.getContext();
            instance = new EngineConfig(context != null ? BaseEngine.getMmsIniPath(context) : null);
        }
        return instance;
    }

    /** The shared product config, or null when there is none. */
    public static EngineConfig create(Context context) {
        if (context == null) {
            return null;
        }
        String path = BaseEngine.getEngineRootDir(context) + File.separator + SHARED_INI_NAME;
        if (!new File(path).exists()) {
            return null;
        }
        return new EngineConfig(path);
    }

    /** 0 when the file was read, -1 when it is missing or unreadable. */
    public synchronized int reload() {
        // Cleared before anything is read, so a missing or empty file leaves no keys from the
        // previous load. If parsing fails part way, the keys copied so far stay even though -1 is
        // returned.
        values.clear();
        if (iniPath == null) {
            return -1;
        }
        File file = new File(iniPath);
        // An empty file counts as missing.
        if (!file.exists() || file.length() <= 0) {
            return -1;
        }
        try {
            // Each section maps to a Properties; key "timeout" in section [ads] is stored as
            // "ads.timeout".
            Map sections = new INIParser().parseFile(iniPath, (int) file.length());
            if (sections == null) {
                return -1;
            }
            for (Object section : sections.keySet()) {
                Properties props = (Properties) sections.get(section);
                for (String key : props.stringPropertyNames()) {
                    values.put(section + "." + key, props.getProperty(key));
                }
            }
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "fail to read " + iniPath + " " + e);
            return -1;
        }
        return 0;
    }

    public synchronized void destroy() {
        values.clear();
    }

    public final synchronized String getString(String key) {
        return values.get(key);
    }

    /**
     * Surrounding blanks are trimmed and any non-number gives def. For example, " 30 " gives 30
     * and "30s" gives def.
     */
    public final int getInt(String key, int def) {
        String v = getString(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A present value is true only for "1" or "true" in any case. Any other present value is
     * false, not def, so "yes" gives false even when def is true.
     */
    public final boolean getBool(String key, boolean def) {
        String v = getString(key);
        if (v == null) {
            return def;
        }
        return "1".equals(v.trim()) || "true".equalsIgnoreCase(v.trim());
    }

    /**
     * Only 0 and 1 have their own section; every other value, negative ones too, reads the
     * "updater" section.
     */
    public static String engineKey(int engineType) {
        switch (engineType) {
            case 0: return "av";
            case 1: return "rc";
            default: return "updater";
        }
    }

    /** Dates are yyyyMMdd; a missing or unreadable date counts as expired. */
    public boolean isExpired(String date) {
        if (date == null) {
            return true;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            Date end = format.parse(date.trim());
            // The named day is still valid; expiry starts 24 hours after local midnight at the
            // start of that day. Non-lenient parsing turns impossible dates such as month 13 into
            // ParseException, which counts as expired.
            return end == null || System.currentTimeMillis() > end.getTime() + 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return true;
        }
    }

    public int getMaxSdkInt(int engineType, int engineVersion) {
        // Without the key there is no upper bound.
        return getInt(engineKey(engineType) + ".max_sdk_int", Integer.MAX_VALUE);
    }

    public int getMinSdkInt(int engineType, int engineVersion) {
        // Without the key there is no lower bound.
        return getInt(engineKey(engineType) + ".min_sdk_int", 0);
    }

    public int getLatestEngineBuild(int engineType) {
        return getInt(engineKey(engineType) + ".latest_build", 0);
    }

    public int getUpdateInfo(int engineType) {
        return getInt(engineKey(engineType) + ".update_info", 0);
    }

    public int getInHouseTarget() { return getInt("ihlt.target", 0); }
    public String getInHouseExpiration() { return getString("ihlt.expiration"); }
    public String getIltExpiration() { return getString("ilt.expiration"); }
    public int getIltAppVersion() { return getInt("ilt.app_version", -1); }
    public int getIltMode() { return getInt("ilt.mode", 0); }
    public String getEarlyAdopterExpiration() { return getString("early_adopter.expiration"); }
    public int getEarlyAdopterPercentage() { return getInt("early_adopter.percentage", -1); }
    public int getSyncMode() { return getInt("scan.sync_mode", 0); }
    public String getSyncTarget() { return getString("scan.sync_target"); }
    public boolean isInternalApp() { return getBool("app.internal", false); }
    public boolean isMdtiEnabled() { return getBool("mdti.enabled", true); }
    public boolean isMdtiReportEnabled() { return getBool("mdti.report", false); }
    public int getScanParameter() { return getInt("scan.parameter", 0); }
    public int getScanOption() { return getInt("scan.option", 0); }
    public int getRegionCode() { return getInt("region.code", 0); }
    public int getRegionVersion() { return getInt("region.version", 0); }
    public boolean isCloudScanKillSwitchOn() { return getBool("scan.cloud_kill_switch", false); }
    public int getLogActivationFlag() { return getInt("log.activation", 0); }
    public boolean isSuarezLogActive() { return getBool("suarez.log", false); }
    public boolean isSuarezCrashLogActive() { return getBool("suarez.crash_log", false); }
    public String getAhlohaAuthIgnoreDate() { return getString("ahloha.auth_ignore_date"); }
    public String getAtscPolicyAddress() { return getString("domain.atsc"); }
    public String getStoreScanBaseUrl() { return getString("domain.ads_scan"); }
    public String getStoreBaseUrl() { return getString("domain.ads"); }
    public String getDeviceInfoServerAddress() { return getString("domain.device_info"); }
    public String getTdsIssueDomain() { return getString("domain.tds"); }
    public String getTdsVerifyDomain() { return getString("domain.tds_verify"); }
    public String getEngineLogBaseUrl() { return getString("domain.engine_log"); }
    public String getAhnreportMailBaseUrl() { return getString("domain.report_mail"); }
    public int getTdsCacheTtl() { return getInt("tds.cache_ttl", 0); }
    public String getTdsCachePackageList() { return getString("tds.cache_packages"); }

    public int getAvOperationCtrlFlag() { return getInt("av.operation_ctrl", 0); }
    public int getAvIconDensity() { return getInt("av.icon_density", 0); }
    public boolean isStoreScanActive() { return getBool("ads.active", false); }
    public boolean isStorePupScan() { return getBool("ads.pup_scan", false); }
    /**
     * Default is 50 when the key is absent or not a number.
     */
    public int getMaxSize() { return getInt("ads.max_size", 50); }
    /**
     * In seconds; the default 24 * 60 * 60 is 86400, one day.
     */
    public int getCacheTtl() { return getInt("ads.cache_ttl", 24 * 60 * 60); }
    public int getTimeout() { return getInt("ads.timeout", 10000); }
    public int getFallbackStrategy() { return getInt("ads.fallback", 0); }
    /**
     * Null when the key is absent and an empty set when it is present but blank, so callers can
     * tell the two apart.
     */
    public Set getIncludedInstallers() { return getSet("ads.include_installers"); }
    public Set getExcludedInstallers() { return getSet("ads.exclude_installers"); }
    /** ads.ratio percent of devices, chosen by the Android id's hash. */
    public boolean isStoreScanRatioPassed() {
        int ratio = getInt("ads.ratio", 0);
        Context context = SDKManager.getContext();
        String id = context == null ? null : android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // hashCode % 100 lies in -99..99, so its absolute value is 0..99 and cannot overflow.
        // Ratio 0 never passes, 100 passes every device with an id, and 30 passes ids whose value
        // is 0..29. With no context or no Android id it never passes.
        return id != null && Math.abs(id.hashCode() % 100) < ratio;
    }
    public boolean isMdtiWhitelistEnabled() { return getBool("whitelist.mdti", false); }
    public boolean isAvWhitelistEnabled() { return getBool("whitelist.av", false); }
    public String getAggWhiteLevel() { return getString("whitelist.agg_level"); }

    public final Set getSet(String key) {
        String v = getString(key);
        if (v == null) {
            return null;
        }
        Set set = new HashSet();
        // Items are trimmed and empty items dropped, so "a, ,b" gives {a, b}.
        for (String item : v.split(",")) {
            if (!item.trim().isEmpty()) {
                set.add(item.trim());
            }
        }
        return set;
    }

    /** "ilt.external" holds package:versionCode pairs separated by commas. */
    public HashMap<String, Integer> getExternalIltVersions() {
        HashMap<String, Integer> map = new HashMap<>();
        String v = getString("ilt.external");
        if (v == null) {
            return map;
        }
        // A pair without exactly one ':' or with a non-numeric version is skipped, and a repeated
        // package keeps its last value. "com.a:12, com.b:x" gives {com.a=12}.
        for (String pair : v.split(",")) {
            String[] kv = pair.split(":");
            if (kv.length == 2) {
                try {
                    map.put(kv[0].trim(), Integer.parseInt(kv[1].trim()));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return map;
    }

    /** "secureview.filters" holds "sdk,vendor,model" triples separated by ';'. */
    public Set<DeviceFilter> getSecureViewFilters() {
        Set<DeviceFilter> filters = new HashSet<>();
        String v = getString("secureview.filters");
        if (v == null) {
            return filters;
        }
        // Every ';' piece, empty ones included, is handed to DeviceFilter to parse.
        for (String item : v.split(";")) {
            filters.add(new DeviceFilter(item));
        }
        return filters;
    }

    public void removeSharedIni(Context context) {
        if (context != null) {
            // The result of delete() is ignored.
            new File(BaseEngine.getEngineRootDir(context) + File.separator + SHARED_INI_NAME).delete();
        }
    }

    public String getExpFromPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("ihlt_expiration", null);
    }

    public int getTargetFromPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("ihlt_target", 0);
    }

    public void saveIhltPreferences(Context context, boolean expired, String expiration, int target) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Expiration and target are removed or stored together. apply() writes in the background.
        if (expired) {
            editor.remove("ihlt_expiration").remove("ihlt_target");
        } else {
            editor.putString("ihlt_expiration", expiration).putInt("ihlt_target", target);
        }
        editor.apply();
    }

    /** Reads the package result cache written by saveCache; entries are kept per owner package. */
    public static Map loadCache(String path, String owner) {
        Map cache = new HashMap();
        File file = new File(path);
        if (!file.exists()) {
            return cache;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties props = new Properties();
            props.load(in);
            // A file written for another owner yields an empty map, so one owner's results are
            // never served to another.
            if (!SDKUtils.isEqualSafe(props.getProperty("#owner"), owner)) {
                return cache;
            }
            for (String key : props.stringPropertyNames()) {
                // Keys starting with '#' are bookkeeping, not package entries.
                if (!key.startsWith("#")) {
                    cache.put(key, props.getProperty(key));
                }
            }
        } catch (IOException e) {
            SDKLogger.writeAuxLog(TAG, "fail to load cache " + e);
        } finally {
            SDKUtils.closeQuietly(in);
        }
        return cache;
    }

    /**
     * Keys and values must be Strings. The file is rewritten whole. Keys must not start with '#':
     * loadCache drops them, and "#owner" would replace the owner set just above.
     */
    public static void saveCache(String path, Map cache, String owner) {
        FileOutputStream out = null;
        try {
            new File(path).getParentFile().mkdirs();
            Properties props = new Properties();
            props.setProperty("#owner", owner);
            for (Iterator it = cache.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                props.setProperty((String) e.getKey(), (String) e.getValue());
            }
            out = new FileOutputStream(path);
            props.store(out, null);
        } catch (IOException e) {
            SDKLogger.writeAuxLog(TAG, "fail to save cache " + e);
        } finally {
            SDKUtils.closeQuietly(out);
        }
    }

    /**
     * -1 when the cached entry of the package (cert CRC, scan time, version code, result) is for
     * the same certificate and version and younger than maxAgeSeconds; 0 when it must be asked again.
     */
    public static int evaluatePackage(Map cache, String pkgName, String certCrc, int versionCode, int maxAgeSeconds) {
        String cached = (String) cache.get(pkgName);
        if (cached == null) {
            return 0;
        }
        // Value layout is "certCrc\nscanTimeMillis\nversionCode", and further fields are not
        // checked here. A malformed value means ask again.
        String[] fields = cached.split("\n");
        if (fields.length < 3) {
            return 0;
        }
        try {
            long scanTime = Long.parseLong(fields[1]);
            int cachedVersion = Integer.parseInt(fields[2]);
            // maxAgeSeconds * 1000L is computed in long. For example, 86400 s gives 86,400,000 ms,
            // and values above about 2,147,483 s would overflow an int product.
            if (fields[0].equals(certCrc) && cachedVersion == versionCode
                    && System.currentTimeMillis() - scanTime < maxAgeSeconds * 1000L) {
                return -1;
            }
        } catch (NumberFormatException ignore) {
        }
        return 0;
    }
}
