/*
 * Copies the counts and lists of a finished list scan, then narrows them by a package whitelist.
 * applyWhitelist reads the EngineConfig singleton to decide whether threat apps, malware entries
 * or both are filtered. Each filter keeps entries that are not eligible. It drops eligible entries
 * that are whitelisted, or every eligible entry when ignoreLevel is set. It then replaces the list
 * with a new one and recomputes that list's detection count from what remains.
 */
package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.EngineConfig;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class FilteredScanResult extends ListScanResult {
	/*
     * Applies the whitelist and the basic level filter to a list scan result.
     */
    public static final String TAG = "n";

    public FilteredScanResult(ListScanResult dary) {
        totalCount = dary.getTotalCount();
        scannedCount = dary.getCompletedCount();
        detectedCount = dary.getDetectedCount();
        malwareList = dary.getMalwareList();
        mdtiDetectCount = dary.getMdtiDetectCount();

        mdtiReportCount = dary.getMdtiReportCount();
        threatAppList = dary.threatAppList;
    }

    /**
     * Returns true when a threat is eligible for filtering. Categories 11, 12, 13 and 2 never are,
     * 4 and 10 always are, and any other category is only at severity 1 or lower. For example,
     * category 7 at severity 1 is eligible, while at severity 3 it is always kept.
     */
    public final boolean shouldSkipThreat(ThreatAppInfo info) {
        int category = info.category;
        if(category == 12 || category == 11 || category == 13)
            return false;

        if(category == 2)
            return false;

        if(category == 4 || category == 10)
            return true;

        return info.severity <= 1;
    }

    /**
     * Only a whitelist status of 0 or 2 counts, compared through SDKUtils.isEqualSafe because a
     * package absent from the map has a null status.
     */
    public final boolean isWhitelistedMalware(MalwareInfo info, Map<String, Integer> whiteList) {
        Integer status = whiteList.get(info.getPkgName());
        return SDKUtils.isEqualSafe(status, 0) ||
                SDKUtils.isEqualSafe(status, 2);
    }

    /**
     * Category 4 threats accept status 0 or 2; every other category accepts only status 0.
     */
    public final boolean isWhitelistedThreat(ThreatAppInfo info, Map<String, Integer> whiteList) {
        Integer status = whiteList.get(info.packageName);
        if(info.category == 4)
            return SDKUtils.isEqualSafe(status, 0) ||
                    SDKUtils.isEqualSafe(status, 2);
        return SDKUtils.isEqualSafe(status, 0);
    }

    /**
     * Nothing happens unless the whitelist has entries or ignoreLevel is set, and not while
     * EngineConfig has no instance. With ignoreLevel set, a null whiteList is not read.
     */
    public void applyWhitelist(Map<String, Integer> whiteList, boolean ignoreLevel) {
        if((whiteList != null && !whiteList.isEmpty()) || ignoreLevel) {
            EngineConfig cfg = EngineConfig.getInstance();
            if(cfg != null) {
                if(cfg.isMdtiWhitelistEnabled()) {
                    this.filterThreatApps(whiteList, ignoreLevel);
                }

                if(cfg.isAvWhitelistEnabled()) {
                    // Falls back to the Prevention level when the config gives none;
                    // MalwareInfo.isAggWhiteTarget then decides per entry whether that level makes
                    // it eligible.
                    String paMode = cfg.getAggWhiteLevel() != null ? cfg.getAggWhiteLevel() : "Prevention";

                    this.filterMalware(whiteList, ignoreLevel, paMode);
                }
            }
        }
    }

    /**
     * A null or empty list returns early and leaves mdtiDetectCount as copied from the source
     * result.
     */
    public final void filterThreatApps(Map<String, Integer> whiteList, boolean ignoreLevel) {
        if(this.threatAppList == null || this.threatAppList.isEmpty())
            return;

        ArrayList<ThreatAppInfo> finalThreatList = new ArrayList<>();
        int i;
        for(i = 0; i < this.threatAppList.size(); ++i) {
            ThreatAppInfo info = this.threatAppList.get(i);
            if(this.shouldSkipThreat(info)) {
                // ignoreLevel short-circuits the map lookup, which is why a null whiteList is
                // tolerated in that mode.
                boolean shouldFilter = ignoreLevel || this.isWhitelistedThreat(info, whiteList);
                if(!shouldFilter) {
                    finalThreatList.add(info);
                } else {
                    SDKLogger.writeLog(TAG, "Subtract package with name : " + info.packageName);
                }
            } else finalThreatList.add(info);
        }

        // count the remaining entries that are neither excluded nor reports
        int detected = 0;
        Iterator<ThreatAppInfo> thisIterator = finalThreatList.iterator();
        // Running out of entries is the only exit, and there the count and the new list are stored
        // together. For example, five kept entries with one excluded and one report give
        // mdtiDetectCount 3.
        while(true) {
            ThreatAppInfo info;
            do {
                do {
                    if(!thisIterator.hasNext()) {
                        this.mdtiDetectCount = detected;
                        this.threatAppList = finalThreatList;
                        return;
                    }

                    info = thisIterator.next();
                } while(info.isExcluded());
            } while(info.detectType == 2);

            ++detected;
        }
    }

    public final void filterMalware(Map<String, Integer> whiteList, boolean ignoreLevel, String level) {
        if(this.malwareList == null || this.malwareList.isEmpty())
            return;

        ArrayList<MalwareInfo> finalScanList = new ArrayList<>();
        for(int i = 0; i < this.malwareList.size(); ++i) {
            MalwareInfo info = this.malwareList.get(i);

            if(info.isAggWhiteTarget(level)) {
                boolean shouldFilter = ignoreLevel || this.isWhitelistedMalware(info, whiteList);
                if(!shouldFilter) {
                    finalScanList.add(info);
                } else {
                    SDKLogger.writeLog(TAG, "Subtract package with name : " + info.getPkgName());
                }
            } else finalScanList.add(info);
        }

        // detectedCount becomes the kept size; four entries with one eligible and whitelisted
        // leave 3.
        this.detectedCount = finalScanList.size();
        this.malwareList = finalScanList;
    }
}
