/*
 * Writes readable scan summaries through SDKLogger, with AV results under one tag and MDTI threat
 * results under another. init creates a single shared instance, and getInstance returns null until
 * then. logListScanResult and logFileScanResult write to the AV tag. logMdtiScanResult writes its
 * counts, then separate detect and report sections, splitting threat entries on detectType 2.
 */
package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.ArrayList;

public class ScanResultLogger {

    public final String avTag;
    public final String mdtiTag;

    /**
     * volatile makes the double-checked creation in init publish a fully constructed object to
     * other threads.
     */
    public static volatile ScanResultLogger instance = null;

    public static ScanResultLogger getInstance() {
        return instance;
    }

    public ScanResultLogger(String avTag, String mdtiTag) {
        this.avTag = avTag;
        this.mdtiTag = mdtiTag;
    }

    /**
     * Only the first call creates the instance; later calls with other tags change nothing, though
     * a blank avTag still throws. mdtiTag is not checked.
     */
    public static void init(String avTag, String mdtiTag) {
        if(SDKUtils.isBlank(avTag))
            throw new IllegalArgumentException("logPath cannot be empty.");

        if(instance == null) {
            synchronized (ScanResultLogger.class) {
                if(instance == null) {
                    instance = new ScanResultLogger(avTag, mdtiTag);
                }
            }
        }
    }

    public void logListScanResult(int scanEvent, ListScanResult result) {
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "============== LIST SCAN RESULT ==============", true);
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "scan result: " + scanEvent, true);
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "total count: " + result.getTotalCount(), true);
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "completed count: " + result.getCompletedCount(), true);
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "detected count: " + result.getDetectedCount(), true);

        // Entries are listed only when detectedCount is non-zero, so the decision follows the
        // count rather than the list size.
        if(result.getDetectedCount() == 0) {
            SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "no malware is detected.", true);
            return;
        }

        ArrayList<MalwareInfo> list = result.getMalwareList();
        for (MalwareInfo info : list) {
            SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "--------------------", true);
            SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", info.toString(), true);
        }
    }

    public void logMdtiScanResult(int scanEvent, ListScanResult result) {
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "============== MDTI SCAN RESULT ==============", true);
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "scan result: " + scanEvent, true);
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "total count: " + result.getTotalCount(), true);
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "completed count: " + result.getCompletedCount(), true);
        // Total minus reports gives detections with excluded apps included; a total of 6 with 2
        // reports logs 4.
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "mdti detect count(include excluded app): " + (result.getMdtiTotalCount() - result.getMdtiReportCount()), true);
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "mdti detect count: " + result.getMdtiDetectCount(), true);
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "mdti detect excluded count: " + result.getMdtiExcludedCount(), true);
        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "mdti report count: " + result.getMdtiReportCount(), true);

        // A zero total writes no detect or report section at all.
        if(result.getMdtiTotalCount() == 0) {
            SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "no threat app is detected.", true);
            return;
        }

        // detect_count and report_count number entries from 0 within their own section, so idx
        // values in the two sections are independent.
        int detect_count = 0;

        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "============== MDTI DETECT ==============", true);

        if((result.getMdtiTotalCount() - result.getMdtiReportCount()) > 0) {
            ArrayList<ThreatAppInfo> list = result.getThreatAppList();
            for (ThreatAppInfo info : list) {
                // report entries (type 2) are listed in the report section
                if(info.detectType == 2)
                    continue;

                SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "idx: " + detect_count + ", " + info.toString(), true);
                detect_count++;
            }
        } else {
            SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "no detect.", true);
        }

        int report_count = 0;

        SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "============== MDTI REPORT ==============", true);

        // Report entries are those with detectType 2, exactly the entries the detect loop skips.
        if(result.getMdtiReportCount() > 0) {
            ArrayList<ThreatAppInfo> list = result.getThreatAppList();
            for (ThreatAppInfo info : list) {
                if(info.detectType != 2)
                    continue;

                SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "idx: " + report_count + ", " + info.toString(), true);
                report_count++;
            }
        } else {
            SDKLogger.writeLogWithSize(mdtiTag, "MDTI SCAN RESULT", "no report.", true);
        }
    }

    public void logFileScanResult(int scanEvent, FileScanTarget scanTarget, MalwareInfo info) {
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "============== FILE SCAN RESULT ==============", true);
        SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "scan result: " + scanEvent, true);
        // A null info means nothing was detected, and only then is the target path logged; a
        // detection is written as info's own toString().
        if(info == null) {
            SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "scan file path: " + scanTarget.getPath(), true);
            SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", "no malware is detected.", true);
        } else {
            SDKLogger.writeLogWithSize(avTag, "AV SCAN RESULT", info.toString(), true);
        }
    }
}
