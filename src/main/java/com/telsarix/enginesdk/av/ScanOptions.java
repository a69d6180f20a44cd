/*
 * Holds the options passed to an engine scan. The constructor copies them from a
 * ScanOptionsBuilder subclass and turns the builder's booleans into 1/0 ints, and later setters
 * add cloud, region, policy and service values. The originalRequestor string is treated as JSON,
 * and getRequestorField parses it on each call to supply the name and type used by the
 * normalized-name methods.
 */
package com.telsarix.enginesdk.av;

import android.content.Context;
import android.os.Handler;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ScanConfig;

import org.json.JSONObject;

public class ScanOptions {
    protected static final int SCANTYPE_NOT_SET = 0;
    protected static final int SCANTYPE_PATH_STRING = 1;
    /**
     * Values for scanType, which ListScanElement chooses from its targets; the constructor here
     * does not set scanType.
     */
    protected static final int SCANTYPE_URI_SCHEME = 2;

    static final int APP_SCOPE_DEFAULT = 0;

    /**
     * Bit 0x100, stored in ListScanElement.flags above its low byte.
     */
    static final int SCAN_TYPE_MDTI = 256;
    public Context context;
    public Handler handler;
    /**
     * Describes the form of the target; the builder's scanType goes to cloudScanType instead.
     */
    public int scanType;
    public int scanScope;

    public boolean recursiveScan;
    public boolean cloudExtraOn;
    public int mdtiOption = 0;

    public int cloudScanType;
    public int cloudCode = 0;
    public int cloudSubCode = 0;
    public int cloudExtraCode = 0;
    public int scanPolicyFlag = 0;

    public String originalRequestor = null;
    /**
     * These defaults hold only for the no-arg constructor. The builder constructor overwrites
     * blindPurpose, rescanCloud, multiDexOn and scanStoreInfo.
     */
    public int blindPurpose = 1;
    public int rescanCloud = 1;
    public int serviceNumber = -1;
    public int multiDexOn = 0;
    public int scanStoreInfo = 1;
    public int scanParameter = 0;
    public int scanOption = 0;
    public int syncMode = 0;
    public int regionCode = 0;
    public int regionVersion = 0;
    public int regionResult = 0;

    public ScanOptions(ScanOptionsBuilder builder) {
        this.scanScope = builder.getScanScope();
        this.context = builder.getContext();
        this.recursiveScan = builder.isRecursiveScan();
        this.cloudScanType = builder.getScanType();
        this.cloudExtraOn = builder.isCloudExtraOn();
        this.handler = builder.getHandler();
        this.originalRequestor = builder.getOriginalRequestor();

        this.rescanCloud = ScanOptionsBuilder.isRescanCloud(builder) ? 1 : 0;
        this.multiDexOn = ScanOptionsBuilder.isMultiDexOn(builder) ? 1 : 0;
        this.scanStoreInfo = ScanOptionsBuilder.isScanStoreInfo(builder) ? 1 : 0;
        this.blindPurpose = ScanOptionsBuilder.getBlindPurpose(builder);
    }

    public ScanOptions() {
    }

    public int getCloudScanType() {
        return this.cloudScanType;
    }

    public Context getContext() {
        return this.context;
    }

    public String getOriginalRequestor() {
        return this.originalRequestor;
    }

    public int getScanType() {
        return this.scanType;
    }

    public int getScanScope() {
        return this.scanScope;
    }

    /**
     * True only when both low bits are set. For example, scope 3 or 7 counts as full, while the
     * builder default of 1 does not.
     */
    public boolean isFullScope() {
        return (this.scanScope & 3) == 3;
    }

    public boolean isRecursiveScan() {
        return this.recursiveScan;
    }

    public boolean isScanStoreInfo() {
        return scanStoreInfo == 1;
    }

    public void setScanType(int type) {
        this.scanType = type;
    }

    /**
     * The cloud code and subcode are zeroed when the config is null or disabled, but the extra
     * code is always stored. ListScanTask runs cloud result handling only when cloudCode is 1.
     */
    public void setCloudResult(ScanConfig config, int finalCloudCode, int cloudSubCode, int cloudExtraCode) {
        if (config == null || !config.isEnabled()) {
            this.cloudCode = 0;
            this.cloudSubCode = 0;
        } else {
            this.cloudCode = finalCloudCode;
            this.cloudSubCode = cloudSubCode;
        }
        this.cloudExtraCode = cloudExtraCode;
    }

    public void setScanParameter(int scanParameter) {
        this.scanParameter = scanParameter;
    }

    public void setScanOption(int scanOption) {
        this.scanOption = scanOption;
    }

    /** Region values are kept only while the region config is enabled; otherwise all are 0. */
    public void setRegionInfo(ScanConfig config, int syncMode, int regionCode, int regionVersion) {
        // syncMode is stored before the config check, so it is kept even when the region values
        // are zeroed.
        this.syncMode = syncMode;
        if (config == null || !config.isEnabled()) {
            this.regionCode = 0;
            this.regionVersion = 0;
            return;
        }
        this.regionCode = regionCode;
        this.regionVersion = regionVersion;
    }

    public void setBlindPurpose(int purpose) {
        this.blindPurpose = purpose;
    }

    public void setCloudScanType(int scanType) {
        this.cloudScanType = scanType;
    }

    public void setScanPolicyFlag(int policyFlag) {
        this.scanPolicyFlag = policyFlag;
    }

    public void setMdtiOption(int mdtiOption) {
        this.mdtiOption = mdtiOption;
    }

    public void setServiceNumber(int svcnum) {
        this.serviceNumber = svcnum;
    }

    @Override
    public String toString() {
        return "cloud scan type: " + cloudScanType +
                ", scan scope: " + scanScope +
                ", r-scan: " + recursiveScan +
                ", cloud extra on: " + cloudExtraOn +
                ", rescan cloud : " + rescanCloud +
                ", blindPurpose : " + blindPurpose +
                ", multiDexScanOn : " + multiDexOn +
                ", scanStoreInfo : " + scanStoreInfo +
                ", serviceNumber : " + serviceNumber +
                ", original requestor : " + originalRequestor;
    }

    /**
     * For web requestors, drops one trailing slash and the first colon-and-digits run, then turns
     * slashes into underscores. For example, host:8080/app/ becomes host:8080/app, then host/app,
     * then host_app. Other types return the name unchanged, and the result is null when the name
     * is missing.
     */
    public String getNormalizedName() {
        String name = getRequestorField("name");
        if (name == null) return null;
        if (SDKUtils.isEqualSafe(getRequestorField("type"), "web")) {
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
            name = name.replaceFirst(":\\d+", "");
            name = name.replace("/", "_");
        }
        return name;
    }

    /**
     * Applies the same web clean-up as getNormalizedName, then keeps the first limit characters of
     * a web name but the last limit characters of any other name. For example, abcdef with limit 4
     * gives cdef for a non-web requestor.
     */
    public String getNormalizedNameSuffix(int limit) {
        String name = getRequestorField("name");
        if (name == null) return null;
        if (SDKUtils.isEqualSafe(getRequestorField("type"), "web")) {
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
            name = name.replaceFirst(":\\d+", "");
            name = name.replace("/", "_");
            if (name.length() > limit) {
                name = name.substring(0, limit);
            }
        } else {
            if (name.length() > limit) {
                name = name.substring(name.length() - limit);
            }
        }
        return name;
    }

    /**
     * Returns null when there is no requestor, the string is not valid JSON or the field is
     * missing. Parse failures are logged together with the raw requestor string.
     */
    public String getRequestorField(String field) {
        if (originalRequestor == null) return null;
        try {
            JSONObject json = new JSONObject(this.originalRequestor);
            return json.getString(field);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(ScanOptions.class.getSimpleName(), "Fail to parse (" + field + ") originalRequestor: " + this.originalRequestor);
        }
        return null;
    }

    /**
     * The setters return ScanOptionsBuilder, so ListScanElement.Builder wraps them to keep its own
     * type in call chains.
     */
    public static abstract class ScanOptionsBuilder {
        public Context context;
        public Handler handler = null;
        public String originalRequestor = null;
        public int scanType = 0;
        /**
         * The default scope of 1 sets only the low bit, so isFullScope is false unless a scope
         * with both low bits is given.
         */
        public int scanScope = 1;
        public boolean cloudExtraOn = false;
        public boolean recursiveScan = false;
        /**
         * Store-info scanning is on by default, and ListScanTask skips cloud result handling while
         * it is on.
         */
        public boolean scanStoreInfo = true;

        public int blindPurpose = 1;
        public boolean rescanCloud = true;
        public boolean multiDexOn = false;

        public ScanOptionsBuilder(Context context) {
            this.context = context;
        }

        public ScanOptionsBuilder setScanType(int type) {
            this.scanType = type;
            return this;
        }

        public ScanOptionsBuilder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public ScanOptionsBuilder setMultiDexOn(boolean multiDexOn) {
            this.multiDexOn = multiDexOn;
            return this;
        }

        public ScanOptionsBuilder setOriginalRequestor(String requestor) {
            this.originalRequestor = requestor;
            return this;
        }

        public ScanOptionsBuilder setRecursiveScan(boolean recursiveScan) {
            this.recursiveScan = recursiveScan;
            return this;
        }

        public ScanOptionsBuilder setRescanCloud(boolean rescanCloud) {
            this.rescanCloud = rescanCloud;
            return this;
        }

        public ScanOptionsBuilder setScanScope(int scanScope) {
            this.scanScope = scanScope;
            return this;
        }

        public ScanOptionsBuilder setScanStoreInfo(boolean scanStoreInfo) {
            this.scanStoreInfo = scanStoreInfo;
            return this;
        }

        public Handler getHandler() {
            return this.handler;
        }

        public Context getContext() {
            return this.context;
        }

        public String getOriginalRequestor() {
            return this.originalRequestor;
        }

        public int getScanType() {
            return this.scanType;
        }

        public int getScanScope() {
            return this.scanScope;
        }

        public boolean isRecursiveScan() {
            return this.recursiveScan;
        }

        public boolean isCloudExtraOn() {
            return this.cloudExtraOn;
        }

        public static boolean isRescanCloud(ScanOptionsBuilder builder) {
            return builder.rescanCloud;
        }

        public static boolean isMultiDexOn(ScanOptionsBuilder builder) {
            return builder.multiDexOn;
        }

        public static int getBlindPurpose(ScanOptionsBuilder builder) {
            return builder.blindPurpose;
        }

        public static boolean isScanStoreInfo(ScanOptionsBuilder builder) {
            return builder.scanStoreInfo;
        }

    }
}
