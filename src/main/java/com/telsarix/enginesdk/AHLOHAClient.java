/*
 * Keeps process-wide reporting state in static fields and turns caller codes into FaultReport
 * objects that a background task hands to the native layer. initialize must succeed first: it
 * stores the key, its license type and, for STATE_GAMMA keys, the hashed key and device key that
 * each built report then carries. The crash, error, exception and event senders each pick a fault
 * type (MASK_NONE, MASK_LOW, MASK_MID, MASK_HIGH), fill a FaultReport.FaultBuilder and pass the
 * result to dispatchReport, which may drop listed ids before starting a ReportTask on a
 * TaskRunner. createStateFile and hasStateFile keep marker files so that sendErrorLogOnce reports
 * each combined code once.
 */
package com.telsarix.enginesdk;

import java.io.File;

public class AHLOHAClient {
    /**
     * appKey is written by initialize even when the native call does not return 0; keyType,
     * hashedKey and deviceKey are derived from it, and the last two stay null unless keyType is
     * STATE_GAMMA.
     */
    public static String appKey;
    public static String deviceKey;
    public static String hashedKey;
    public static int keyType;
    /**
     * initialized becomes true only on a 0 result in initialize and is cleared by shutdown; the
     * send methods check it before building a report.
     */
    public static boolean initialized = false;
    /**
     * errorReportEnabled starts true and is only set false by initialize when ScanConfig is not in
     * run mode; nothing in this class sets it back, and while it is false the crash, error,
     * exception and event senders return -18 without building a report.
     */
    public static boolean errorReportEnabled = true;

    private static native int bp(String licensekey);

    private static native int bq();

    private static native int br(Object obj);

    /**
     * verify passes its argument straight to the native br; ReportTask.execute calls it with the
     * report to send.
     */
    public static int verify(Object obj) {
        return br(obj);
    }

    /**
     * Checks run in this order: a non-null ScanConfig that is not in run mode disables reporting
     * and returns -18 before any native call, a call after a successful one returns -16, and only
     * then is the key handed to the native side. A null ScanConfig.instance skips the first check.
     * The method is synchronized on the class, so two threads cannot both pass the initialized
     * test.
     */
    public static synchronized int initialize(String str) {
        ScanConfig scanConfig = ScanConfig.instance;
        if (scanConfig != null && !scanConfig.isRunMode()) {
            errorReportEnabled = false;
            SDKLogger.writeAuxLog("AHLOHAClient", "Error Report disabled");
            return -18;
        } else if (initialized) {
            SDKLogger.writeLog("AHLOHAClient", "AHLOHA already initialized");
            return -16;
        } else {
            // Only a 0 result sets initialized; any other value is returned as is, but the key
            // fields below are still filled.
            int initializeNative = bp(str);
            if (initializeNative == 0) {
                SDKLogger.writeLog("AHLOHAClient", "AHLOHA initialize success");
                initialized = true;
            }
            appKey = str;
            int licenseNumber = EngineUpdater.getLicenseNumber(str);
            keyType = licenseNumber;
            // For STATE_GAMMA keys the dashes are stripped before getActivationCode and again from
            // its result, so a key "AB-CD-EF" is passed as "ABCDEF"; the hashed result and client
            // id later go into each report's message and extra info.
            if (licenseNumber == EngineUpdater.UpdateModes.STATE_GAMMA) {
                hashedKey = EngineUpdater.getActivationCode(str.replaceAll("-", "")).replaceAll("-", "");
                deviceKey = EngineUpdater.getClientId();
            }
            return initializeNative;
        }
    }

    /**
     * The native shutdown runs only after a successful initialize, but initialized is reset in
     * every case; the stored keys are left in place until a later initialize overwrites them.
     */
    public static synchronized void shutdown() {
        if (initialized) {
            bq();
        }
        initialized = false;
    }

    /**
     * Creates the directory if needed, then an empty marker named code[_str2][_str3] with blank
     * parts left out: directory "/s", code 42, str2 "x" and a blank str3 give "/s/42_x". Returns
     * false when the directory can't be made, when the file already exists (createNewFile returns
     * false) or on any Throwable.
     */
    public static boolean createStateFile(String str, int i, String str2, String str3) {
        try {
            File file = new File(str);
            if (!file.exists() && !file.mkdirs()) {
                return false;
            }
            String str4 = str + File.separator + String.valueOf(i) + (SDKUtils.isBlank(str2) ? "" : "_" + str2) + (SDKUtils.isBlank(str3) ? "" : "_" + str3);
            SDKLogger.writeAuxLog("AHLOHAClient", "ahloha statistics statePath: " + str4);
            return new File(str4).createNewFile();
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Builds the same name as createStateFile without the directory and scans the listing for an
     * exact match, so the two methods must keep the same naming rule. A missing directory, a null
     * listing or any Throwable counts as no marker.
     */
    public static boolean hasStateFile(String str, int i, String str2, String str3) {
        try {
            File file = new File(str);
            if (!file.exists()) {
                return false;
            }
            String str4 = String.valueOf(i) + (SDKUtils.isBlank(str2) ? "" : "_" + str2) + (SDKUtils.isBlank(str3) ? "" : "_" + str3);
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    if (file2.getName().equals(str4)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Unlike the other senders, this throws IllegalStateException to the caller when not
     * initialized, dereferences faultReport directly, and skips both errorReportEnabled and
     * dispatchReport's filter. An empty message is filled with the app key, without dashes for
     * STATE_GAMMA keys. A startTask result of 1 is returned as 0; other values pass through.
     */
    public static int sendStatistics(FaultReport faultReport, ResultCallback resultCallback) {
        if (initialized) {
            if (faultReport.message == null || faultReport.message.length() == 0) {
                if (EngineUpdater.getLicenseNumber(appKey) == EngineUpdater.UpdateModes.STATE_GAMMA) {
                    faultReport.message = appKey.replaceAll("-", "");
                } else {
                    faultReport.message = appKey;
                }
            }
            TaskRunner taskRunner = new TaskRunner();
            ReportTask reportTask = new ReportTask(faultReport, resultCallback);
            int startTask = taskRunner.startTask(null, reportTask, null);
            return startTask == 1 ? 0 : startTask;
        }
        throw new IllegalStateException("AHLOHAClient not initialized");
    }

    public static int sendCrashReport(int i, int i2, int i3, String str) {
        return sendCrashReportWithCallback(i, i2, i3, str, null);
    }

    public static int sendCrashReportWithCallback(int i, int i2, int i3, String str, ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.writeLog("AHLOHAClient", "Error Log report disabled.");
            return -18;
        }
        try {
            if (initialized) {
                FaultReport.FaultBuilder builder = new FaultReport.FaultBuilder();
                // Crash reports use MASK_NONE, a type dispatchReport never filters, so each one
                // reaching it is queued.
                builder.setFaultType(FaultReport.BitMasks.MASK_NONE);
                builder.setModuleId(i);
                builder.setFuncId(i2);
                builder.setSubCode(i3);
                builder.setContext(appKey, keyType);
                if (keyType == EngineUpdater.UpdateModes.STATE_GAMMA) {
                    builder.setMessage(hashedKey);
                    builder.setExtraInfo(deviceKey);
                }
                // setDetailText is called here even when str is null, whereas sendErrorLogFull and
                // sendExceptionReportFull skip it for null.
                builder.setDetailText(str);
                return dispatchReport(builder.build(), resultCallback);
            }
            // This exception is caught by the catch below, so callers get -1 rather than an
            // exception when not initialized; the same holds in sendErrorLogFull,
            // sendExceptionReportFull and sendEventLogWithCallback.
            throw new IllegalStateException("AHLOHAClient not initialized");
        } catch (Throwable th) {
            SDKLogger.writeAuxLog("AHLOHAClient", "fail to send error report for crash" + th.toString());
            return -1;
        }
    }

    public static int sendErrorLog(int i, int i2, int i3) {
        return sendErrorLogFull(i, i2, i3, null, null);
    }

    public static int sendErrorLogWithCallback(int i, int i2, int i3, ResultCallback resultCallback) {
        return sendErrorLogFull(i, i2, i3, null, resultCallback);
    }

    public static int sendErrorLogWithMessage(int i, int i2, int i3, String str) {
        return sendErrorLogFull(i, i2, i3, str, null);
    }

    public static int sendErrorLogFull(int i, int i2, int i3, String str, ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.writeLog("AHLOHAClient", "Error Log report disabled.");
            return -18;
        }
        try {
            if (initialized) {
                FaultReport.FaultBuilder builder = new FaultReport.FaultBuilder();
                // All sendErrorLog variants end here with MASK_LOW, so their reports face
                // dispatchReport's longer list of ignored ids.
                builder.setFaultType(FaultReport.BitMasks.MASK_LOW);
                builder.setModuleId(i);
                builder.setFuncId(i2);
                builder.setSubCode(i3);
                builder.setContext(appKey, keyType);
                if (keyType == EngineUpdater.UpdateModes.STATE_GAMMA) {
                    builder.setMessage(hashedKey);
                    builder.setExtraInfo(deviceKey);
                }
                if (str != null) {
                    builder.setDetailText(str);
                }
                return dispatchReport(builder.build(), resultCallback);
            }
            throw new IllegalStateException("AHLOHAClient not initialized");
        } catch (Throwable th) {
            SDKLogger.writeAuxLog("AHLOHAClient", "fail to send error report for error" + th.toString());
            return -1;
        }
    }

    public static int sendErrorLogDetailed(int i, int i2, int i3, String str, ResultCallback resultCallback) {
        return sendErrorLogFull(i, i2, i3, str, resultCallback);
    }

    // Reports an error only once: a marker file in the state directory records that it was sent.
    public static int sendErrorLogOnce(int i, int i2, int i3, String str, String str2, String str3) {
        // Argument order matters: str is both the report message and a part of the marker name,
        // str2 is the directory and str3 the name suffix. The marker is written before sending, so
        // a failed send is not retried; when a marker exists or cannot be created the method
        // returns 0 without sending.
        int combineCode = FaultReport.combineCode(FaultReport.BitMasks.MASK_LOW, i, i2, i3);
        if (!hasStateFile(str2, combineCode, str, str3) && createStateFile(str2, combineCode, str, str3)) {
            return sendErrorLogWithMessage(i, i2, i3, str);
        }
        return 0;
    }

    public static int sendExceptionReport(int i, int i2, Throwable th) {
        return sendExceptionReportFull(i, i2, th, null, null);
    }

    public static int sendExceptionReportWithMessage(int i, int i2, Throwable th, String str) {
        return sendExceptionReportFull(i, i2, th, str, null);
    }

    public static int sendExceptionReportFull(int i, int i2, Throwable th, String str, ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.writeLog("AHLOHAClient", "Error Log report disabled.");
            return -18;
        }
        try {
            if (initialized) {
                FaultReport.FaultBuilder builder = new FaultReport.FaultBuilder();
                // The subcode comes from ErrorCodes.codeForThrowable(th), so callers pass no
                // subcode of their own here.
                int codeForThrowable = ErrorCodes.codeForThrowable(th);
                builder.setFaultType(FaultReport.BitMasks.MASK_MID);
                builder.setModuleId(i);
                builder.setFuncId(i2);
                builder.setSubCode(codeForThrowable);
                builder.setContext(appKey, keyType);
                if (keyType == EngineUpdater.UpdateModes.STATE_GAMMA) {
                    builder.setMessage(hashedKey);
                    builder.setExtraInfo(deviceKey);
                }
                if (str != null) {
                    builder.setDetailText(str);
                }
                return dispatchReport(builder.build(), resultCallback);
            }
            throw new IllegalStateException("AHLOHAClient not initialized");
        } catch (Throwable th2) {
            SDKLogger.writeAuxLog("AHLOHAClient", "fail to send error report for exception" + th2.toString());
            return -1;
        }
    }

    // Some known error ids are skipped instead of being reported.
    public static int dispatchReport(FaultReport faultReport, ResultCallback resultCallback) {
        // Only MASK_LOW and MASK_MID reports are checked: those whose getDetail value is in the
        // listed set (nine values for MASK_LOW, just 1 for MASK_MID) are logged and answered with
        // 0 without starting a task. Otherwise startTask's result is returned as is, without the
        // 1-to-0 mapping sendStatistics applies. This method checks neither initialized nor
        // errorReportEnabled.
        if (faultReport.getFaultType() == FaultReport.BitMasks.MASK_LOW) {
            int detail = faultReport.getDetail();
            if (detail == -3 || detail == 2 || detail == 1 || detail == -4 || detail == -100 || detail == -102 || detail == -1031 || detail == -1001 || detail == 3) {
                SDKLogger.writeLog("AHLOHAClient", "Error ID (" + detail + ") is ignored");
                return 0;
            }
        } else if (faultReport.getFaultType() == FaultReport.BitMasks.MASK_MID) {
            int detail = faultReport.getDetail();
            if (detail == 1) {
                SDKLogger.writeLog("AHLOHAClient", "Error ID (" + detail + ") is ignored");
                return 0;
            }
        }
        TaskRunner taskRunner = new TaskRunner();
        ReportTask reportTask = new ReportTask(faultReport, resultCallback);
        return taskRunner.startTask(null, reportTask, null);
    }

    public static int sendEventLog(int i, int i2, int i3) {
        return sendEventLogWithCallback(i, i2, i3, null);
    }

    public static int sendEventLogWithCallback(int i, int i2, int i3, ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.writeLog("AHLOHAClient", "Error Log report disabled.");
            return -18;
        }
        try {
            if (initialized) {
                FaultReport.FaultBuilder builder = new FaultReport.FaultBuilder();
                // Event reports use MASK_HIGH, which dispatchReport never filters, and carry no
                // detail text.
                builder.setFaultType(FaultReport.BitMasks.MASK_HIGH);
                builder.setModuleId(i);
                builder.setFuncId(i2);
                builder.setSubCode(i3);
                builder.setContext(appKey, keyType);
                if (keyType == EngineUpdater.UpdateModes.STATE_GAMMA) {
                    builder.setMessage(hashedKey);
                    builder.setExtraInfo(deviceKey);
                }
                return dispatchReport(builder.build(), resultCallback);
            }
            throw new IllegalStateException("AHLOHAClient not initialized");
        } catch (Throwable th) {
            SDKLogger.writeAuxLog("AHLOHAClient", "fail to send error report for error" + th.toString());
            return -1;
        }
    }

    /**
     * Carries one report through verify on the TaskRunner and delivers the result; execute reads
     * report and onResult sets it to null, so execute has to run before onResult.
     */
    public static class ReportTask implements TaskRunner.Task2 {
        public FaultReport report;
        public ResultCallback callback;

        public ReportTask(FaultReport faultReport, ResultCallback resultCallback) {
            this.report = faultReport;
            this.callback = resultCallback;
        }

        @Override // com.telsarix.enginesdk.TaskRunner.Task2
        public void onResult(int i) {
            // With a callback, every result goes to it, failures included; without one, only
            // non-zero results are logged and 0 passes silently.
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(i);
            } else if (i != 0) {
                SDKLogger.writeAuxLog("AHLOHAClient", "Fail to send error report. ret = " + i);
            }
            this.report = null;
        }

        @Override // com.telsarix.enginesdk.TaskRunner.Task2
        public int execute() {
            return AHLOHAClient.verify(this.report);
        }
    }
}
