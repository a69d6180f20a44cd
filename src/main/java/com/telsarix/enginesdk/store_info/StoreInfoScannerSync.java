/*
 * Runs one blocking scan for a single package and reduces the outcome to one int code. It reads
 * the engine settings, falls back to defaults for unset limits, and calls
 * StoreInfoScannerTask.scanWithOptions for that package without saving the cache. Missing or empty
 * results map to negative codes.
 */
package com.telsarix.enginesdk.store_info;

import android.content.Context;

import com.telsarix.enginesdk.EngineConfig;
import com.telsarix.enginesdk.SDKLogger;

import java.util.Map;

public class StoreInfoScannerSync {
    /**
     * Returns 3 when there is no config, the feature is off or no base URL is set. Returns -39
     * when the scan yields nothing, -23 when the package is absent from the results, and otherwise
     * the package's own result.
     */
    public int scanSinglePackage(Context context, String packageName) {
        EngineConfig instance = EngineConfig.getInstance();

        if (instance == null) {
            SDKLogger.writeAuxLog("StoreInfoScannerSync", "mmsvManager is null");
            return 3;
        }

        String storeScanBaseUrl = instance.getStoreScanBaseUrl();
        boolean isStorePupScan = instance.isStorePupScan();

        if (!isStorePupScan || storeScanBaseUrl == null) {
            SDKLogger.writeAuxLog("StoreInfoScannerSync", "StoreAppScanPupActivation : " + isStorePupScan);
            return 3;
        }

        SDKLogger.writeAuxLog("StoreInfoScannerSync", "Start synchronous ADS scan for single package : " + packageName);

        String serverUrl = "https://" + storeScanBaseUrl;

        // No progress callback is passed, so the task's stage and message reports do nothing.
        StoreInfoScannerTask scannerTask = new StoreInfoScannerTask(context, null);

        int cacheTtl = instance.getCacheTtl();
        int minusCacheTtl = 30;
        // -1 means unset. When getCacheTtl() returns -1 the scan uses 30; any other value is
        // passed through unchanged, and maxSize is handled the same way with 200.
        int cacheTime = cacheTtl == -1 ? minusCacheTtl : cacheTtl;

        int maxSize = instance.getMaxSize();
        int minusMaxSize = 200;
        int maxScanSize = maxSize == -1 ? minusMaxSize : maxSize;

        // cacheOnly is false and writeCache is false, so the server is queried but the updated
        // cache is not written back to disk.
        Map<String, Integer> results = scannerTask.scanWithOptions(serverUrl, cacheTime, maxScanSize, false, null, null, packageName, false);

        if (results == null || results.isEmpty()) {
            SDKLogger.writeAuxLog("StoreInfoScannerSync", "ADS failed : result is null");
            return -39;
        }

        Integer result = results.get(packageName);
        if (result == null) {
            StringBuilder sb = new StringBuilder();
            for(String key : results.keySet()) {
                sb.append(key).append('\n');
            }
            // results is non-empty here, so the builder ends in a newline and cutting the last
            // character stays in range.
            SDKLogger.writeAuxLog("StoreInfoScannerSync", "ADS failed : requested package doesn't exists. results : " + sb.substring(0, sb.length() - 1));
            return -23;
        }

        return result; // 정상 result
    }
}
