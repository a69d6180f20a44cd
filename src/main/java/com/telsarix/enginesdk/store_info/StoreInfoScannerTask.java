/*
 * Checks installed packages against a remote scan service and keeps a per-package result cache in
 * the engine directory. scanWithOptions drives the flow: it loads the cache, picks either one
 * named package or all non-system apps, and buildRequestData turns each eligible app into a
 * PackageScanEntry keyed by package name. Unless cacheOnly is set or nothing qualified,
 * requestScan posts those entries as JSON and parses a name-to-result map. Results of 0 or 2 are
 * written into the cache, listed packages then take their readable cached values, and the cache
 * file is saved only when writeCache is true.
 */
package com.telsarix.enginesdk.store_info;

import com.telsarix.enginesdk.EngineConfig;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoScannerTask {

    /**
     * Per-package request record. The first four fields are fixed at creation, while scanResult
     * stays -1 until setScanResult is called.
     */
    public static class PackageScanEntry {
        public final String certCrc;
        public final String versionName;
        public final int versionCode;
        public final long scanTime;
        public int scanResult = -1;

        public PackageScanEntry(String crc, String versionName, int versionCode, long scanTime) {
            this.certCrc = crc;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.scanTime = scanTime;
        }

        /**
         * Serializes four newline-separated fields: CRC string, scan time, version code and
         * result; the version name is not stored. Example: ab12, 1000, 5 and result 2 give four
         * lines ending in 2, which parseCachedResult reads back as 2.
         */
        public String toCacheString() {
            return certCrc + '\n' + scanTime + '\n' + versionCode + '\n' + scanResult;
        }

        public String getCertCrc() {
            return certCrc;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setScanResult(int result) {
            this.scanResult = result;
        }

    }


    /**
     * Supplies the package manager and the files directory. Its own package name is also passed
     * with every cache load and save.
     */
    public final Context context;
    public final StoreInfo certResolver;
    /**
     * Ends with a slash, so file names such as ads.res.cache are appended directly.
     */
    public final String engineDir;
    /**
     * May be null; reportStage and reportMessage then do nothing.
     */
    public final ScanStatusCallback progressListener;

    public final void reportStage(int stage) {
        if (progressListener == null) {
            return;
        }
        progressListener.setStatus(stage);
    }

    public final void reportMessage(String msg) {
        if (progressListener == null) {
            return;
        }
        progressListener.setMessage(msg);
    }

    /**
     * Keeps only applications without FLAG_SYSTEM. If listing fails, the error is logged and
     * whatever was collected before it is returned.
     */
    public final List getThirdPartyApps() {
        PackageManager packageManager = context.getPackageManager();
        List apps = new ArrayList();

        try {
            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(8192);

            for (ApplicationInfo appInfo : installedApps) {
                boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                if (!isSystem) {
                    apps.add(appInfo);
                }
            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog("StoreInfoScannerTask", "Error while get third party app list : " + e.getMessage());
        }
        return apps;
    }

    /**
     * Returns a one-element list, or an empty list when the package is not installed. Callers can
     * therefore loop over it the same way as over getThirdPartyApps.
     */
    public final List getAppInfoByName(String packageName) {
        PackageManager packageManager = context.getPackageManager();

        List infoList = new ArrayList();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            infoList.add(info);
        } catch (PackageManager.NameNotFoundException e) {
            return infoList;
        }

        return infoList;
    }

    /**
     * Uses getInstallSourceInfo on Android 11 and later and the older call below that. Returns an
     * empty string when the package is unknown; a null from the platform is passed through.
     */
    public final String getInstallerName(PackageManager pm, String pkgName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(pkgName).getInstallingPackageName();
            } else {
                return pm.getInstallerPackageName(pkgName);
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return "";
        }
    }

    public final PackageInfo getPackageInfoOrNull(PackageManager pm, String pkgName) {
        try {
            return pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Cache strings with three fields yield 0 and four fields yield the parsed fourth field. Any
     * other shape, or a non-numeric fourth field, yields null.
     */
    public final Integer parseCachedResult(String val) {
        try {
            String[] split = val.split("\n");
            if (split.length == 3) {
                return 0;
            }
            if (split.length == 4) {
                return Integer.parseInt(split[3]);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for 0 or 2. scanWithOptions writes a fresh cache entry only for these results.
     */
    public final boolean isThreatResult(Integer result) {
        return SDKUtils.isEqualSafe(result, 0) || SDKUtils.isEqualSafe(result, 2);
    }

    /**
     * Builds {"scanData": {pkg: "idx-crc-[versionName]-versionCode"}}, with idx counting keys in
     * map order. Example: the first entry with CRC ab12, version 1.2 and code 5 gives
     * "0-ab12-[1.2]-5".
     */
    public final JSONObject buildScanJson(Map requestEntries) {
        JSONObject json = new JSONObject();
        JSONObject scanData = new JSONObject();
        try {
            int idx = -1;
            for (Object pkgName : requestEntries.keySet()) {
                ++idx;
                PackageScanEntry entry = (PackageScanEntry) requestEntries.get(pkgName);
                if (entry == null) {
                    ++idx;
                    continue;
                }
                String data = String.format(Locale.US, "%d-%s-[%s]-%d", idx, entry.getCertCrc(), entry.getVersionName(), entry.getVersionCode());
                String pkgNameStr = (String) pkgName;
                scanData.putOpt(pkgNameStr, data);
            }
            json.put("scanData", scanData);
        } catch (JSONException e) {
            SDKLogger.writeAuxLog("StoreInfoScannerTask", "Json exception occurred on key scanData, : " + e.getMessage());
        }
        return json;
    }

    /**
     * Returns the parsed name-to-result map on success. Any failure gives an empty map, which
     * scanWithOptions treats as an error.
     */
    public final Map requestScan(String baseUrl, Map requestData) {
        String url = "/scan.jsp";

        ScanClient client = new ScanClient(baseUrl);

        ScanClient.Response response = client.post(url, engineDir + "tdscer", buildScanJson(requestData));

        // A null response and code -19 are only logged, with no error report sent.
        if (response == null || response.getCode() == -19) {
            SDKLogger.writeAuxLog("StoreInfoScannerTask", "Assumed that unstable network used, thus NOT QUERIED");
            return new HashMap();
        }

        // Any other non-zero code is also reported through AHLOHAClient before an empty map is
        // returned.
        if (response.getCode() != 0) {
            int ahlohaResult = AHLOHAClient.sendErrorLogDetailed(1,
                    49, response.getCode(), response.getMessage(), null);

            SDKLogger.writeAuxLog("StoreInfoScannerTask", "scan request ends with error, response : " + response + ", AHLOHA (" + ahlohaResult + ")");
            return new HashMap();
        }

        SDKLogger.writeAuxLog("StoreInfoScannerTask", "response : " + response);
        // The request map built by buildRequestData is a LinkedHashMap, so this key list keeps the
        // same order as the idx values in the posted JSON.
        Map result = client.parseResponse(response.getBody(), new ArrayList(requestData.keySet()));
        if (result == null) {
            result = new HashMap();
        }
        return result;
    }

    /**
     * Creates the StoreInfo resolver on the engine directory. ctx must be non-null, since
     * getFilesDir is called here.
     */
    public StoreInfoScannerTask(Context ctx, ScanStatusCallback listener) {
        context = ctx;
        progressListener = listener;
        engineDir = ctx.getFilesDir() + "/telsarix/engine/";
        certResolver = new StoreInfo(engineDir);
    }

    /**
     * Reads the same cache file as scanWithOptions and keeps only the entries parseCachedResult
     * can read, as name-to-result pairs.
     */
    public Map loadCachedScanResults() {
        Map rawCache = EngineConfig.loadCache(engineDir + "ads.res.cache", context.getPackageName());
        Map parsed = new HashMap();

        for (Object pkgName : rawCache.keySet()) {
            Integer result = parseCachedResult((String) rawCache.get(pkgName));
            if (result != null) {
                parsed.put((String) pkgName, result);
            }
        }
        return parsed;
    }

    /**
     * Returns a LinkedHashMap of package name to PackageScanEntry in app-list order, or null when
     * no package qualified. A package is skipped if it has no PackageInfo, the installer filter
     * rejects it, no CRC string resolves, or evaluatePackage returns -1 against the cached
     * entries.
     */
    public Map buildRequestData(List apps, int minFreshness, int maxScanSize,
                         Set includeInstallers, Set excludeInstallers, Map cacheMap) {

        PackageManager packageManager = context.getPackageManager();
        Map requestData = new LinkedHashMap();
        int idx = -1;

        for (Object appObj : apps) {
            ApplicationInfo appInfo = (ApplicationInfo) appObj;
            ++idx;
            String pkgName = appInfo.packageName;
            String installer = getInstallerName(packageManager, pkgName);
            PackageInfo pkgInfo = getPackageInfoOrNull(packageManager, pkgName);

            if (pkgInfo == null) {
                continue;
            }
            // idx also counts skipped apps, so the message shows the position in the full list.
            reportMessage(String.format(Locale.US, "[%d/%d][%s]", idx, apps.size(), pkgName));

            // A non-empty exclusion set wins and the inclusion set is then ignored. A null
            // installer is matched as the string "null", and an empty inclusion set drops every
            // package. Example: exclusion {"null"} skips apps with no recorded installer.
            if (excludeInstallers != null && !excludeInstallers.isEmpty()) {
                String installerForLog = installer != null ? installer : "null";
                if (excludeInstallers.contains(installerForLog)) {
                    SDKLogger.writeLog("StoreInfoScannerTask", "[" + pkgName + "] installer = " + installer + ", This package installer is in exclusion list");
                    continue;
                }
            } else if (includeInstallers != null) {
                String installerForLog = installer != null ? installer : "null";
                if (!includeInstallers.contains(installerForLog)) {
                    SDKLogger.writeLog("StoreInfoScannerTask", "[" + pkgName + "] installer = " + installer + ", This package installer is not in inclusion list");
                    continue;
                }
            }

            String certCrc = certResolver.getStoreInfo(appInfo);
            if (certCrc == null) {
                SDKLogger.writeLog("StoreInfoScannerTask", "[" + pkgName + "] - Unable to resolve cert CRC");
                continue;
            }

            int freshness = EngineConfig.evaluatePackage(cacheMap, pkgName, certCrc, pkgInfo.versionCode, minFreshness);
            if (freshness == -1) {
                continue;
            }

            PackageScanEntry entry = new PackageScanEntry(certCrc, pkgInfo.versionName, pkgInfo.versionCode, System.currentTimeMillis());
            requestData.put(pkgName, entry);
            // Stops once the batch holds maxScanSize entries. With maxScanSize at 0 or below, the
            // loop still stops after the first entry, so at least one entry is queued.
            if (requestData.size() >= maxScanSize) {
                SDKLogger.writeAuxLog("StoreInfoScannerTask", "Reached maxBatchSize : " + maxScanSize + ", EXIT!");
                // EXIT LOOP
                break;
            }
        }

        if (requestData.isEmpty()) {
            return null;
        }
        return requestData;
    }

    /**
     * Scans all non-system apps and saves the cache afterwards.
     */
    public Map scan(String baseUrl, int minFreshness, int maxScanSize,
                    boolean cacheOnly, Set includeInstallers, Set excludeInstallers) {
        return scanWithOptions(baseUrl, minFreshness, maxScanSize, cacheOnly,
                includeInstallers, excludeInstallers, null, true);
    }

    /**
     * Reports progress stages 0 to 5 in order, with 2 and 3 only when the server is queried.
     * Returns null when a query was made and came back empty; otherwise returns a map that may
     * include results read from the cache.
     */
    public Map scanWithOptions(String baseUrl, int minFreshness, int maxScanSize,
                               boolean cacheOnly, Set includeInstallers, Set excludeInstallers,
                               String pkgName, boolean writeCache) {

        Map scanResults = new HashMap();
        // Loaded even for a single package, so evaluatePackage can compare against earlier entries
        // and the whole map can be written back.
        Map cacheMap = EngineConfig.loadCache(engineDir + "ads.res.cache", context.getPackageName());

        boolean error = false;
        long startTime = System.currentTimeMillis();

        reportStage(0);
        List apps;
        if (pkgName != null) {
            apps = getAppInfoByName(pkgName);
        } else {
            apps = getThirdPartyApps();
        }

        long appListTime = System.currentTimeMillis();
        SDKLogger.writeAuxLog("StoreInfoScannerTask", "App List readied in : " + (int) (appListTime - startTime) + "ms");

        Map requestData = buildRequestData(apps, minFreshness, maxScanSize, includeInstallers, excludeInstallers, cacheMap);

        reportStage(1);
        long requestReadyTime = System.currentTimeMillis();
        reportMessage(String.format(Locale.US, "[%dms]", (int) (requestReadyTime - startTime)));

        SDKLogger.writeAuxLog("StoreInfoScannerTask", "Request data readied in : " + (int) (requestReadyTime - startTime) + "ms");
        SDKLogger.writeAuxLog("StoreInfoScannerTask", "useCacheOnly : " + cacheOnly);
        SDKLogger.writeAuxLog("StoreInfoScannerTask", "requestData exists : " + (requestData != null ? requestData.size() : 0) + " out of total : " + apps.size());

        // No request is sent when cacheOnly is set or buildRequestData returned null. scanResults
        // then stays empty and error stays false.
        if (!cacheOnly && requestData != null) {
            reportStage(2);
            scanResults = requestScan(baseUrl, requestData);
            reportStage(3);

            // An empty map covers both request failures and a server that returned nothing. Either
            // one makes the method return null at the end, but the cache is still merged and
            // possibly saved first.
            if (scanResults.isEmpty()) {
                error = true;
            }
        }

        for (Object appObj : apps) {
            ApplicationInfo appInfo = (ApplicationInfo) appObj;
            String name = appInfo.packageName;

            // Only packages that were in the request and got 0 or 2 overwrite their cache entry,
            // with the new scan time and result.
            if (requestData != null && isThreatResult((Integer) scanResults.get(name))) {
                PackageScanEntry entry = (PackageScanEntry) requestData.get(name);
                if (entry != null) {
                    Integer result = (Integer) scanResults.get(name);
                    if (result != null) {
                        entry.setScanResult(result);
                    }
                    cacheMap.put(name, entry.toCacheString());
                }
            }

            // A readable cache value replaces the server value for each listed package; a freshly
            // written entry parses to the same result. Entries from earlier runs fill in packages
            // that were not queried this time.
            String cached = (String) cacheMap.get(name);
            if (cached != null) {
                Integer parsed = parseCachedResult(cached);
                if (parsed != null) {
                    scanResults.put(name, parsed);
                }
            }
        }

        reportStage(4);

        // scan passes true; StoreInfoScannerSync passes false, so its fresh results are not
        // written to disk.
        if (writeCache) {
            EngineConfig.saveCache(engineDir + "ads.res.cache", cacheMap, context.getPackageName());
            SDKLogger.writeAuxLog("StoreInfoScannerTask", "Cache updated, total : " + cacheMap.size() + " items");
        }

        reportStage(5);

        // Any cache write above has already happened when this null is returned.
        if (error) {
            return null;
        }
        return scanResults;
    }
}
