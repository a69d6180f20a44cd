/*
 * Describes one list-scan request. The Builder collects targets and options, and build() checks
 * that some target exists before the constructor derives the scan type, flag bits and malware mode
 * from the builder. URI targets take precedence over a path, and a URI request also gets the
 * shared StorageAccessManager and a new FdDetacher. After construction, addTargetUri can append
 * one more URI and records its position in targetIndex, which ListScanTask skips when it checks
 * targets against the download directory.
 */
package com.telsarix.enginesdk.av;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.scoped_storage.StorageAccessManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListScanElement extends ScanOptions {
    /**
     * Two parts are used: the low byte (0x00ff) is replaced by setScanTypeFlags and read by
     * isMdtiEnabled, while the 0x100 bit is toggled by setMdtiFlag and kept by setScanTypeFlags.
     */
    public int flags = 0;
    public int applicationScope;
    public Uri[] targetUris;
    public StorageAccessManager scopedStorage;
    public String targetPath;
    public FdDetacher targetHandler;
    /**
     * 1 scans for malware. build() sets the builder value to 0 when a target is required but none
     * was given, and toString then reports this as MDTI only if MDTI is enabled.
     */
    public int scanMalware = 1;
    public int mdtiScanDown = 0;
    public String[] excludeList = null;
    public boolean collectStoreInfo = false;
    /**
     * Stays -1 until addTargetUri runs, then holds the index of the URI it appended.
     */
    public int targetIndex = -1;
    public boolean mdtiReport = false;

    public boolean isCollectStoreInfo() {
        return this.collectStoreInfo;
    }

    public ListScanElement(Builder builder) {
        super(builder);
        this.applicationScope = builder.getApplicationScope();
        this.targetUris = Builder.getTargetUris(builder);
        this.targetPath = Builder.getTargetPath(builder);

        // URIs win over a path. With both set, scanType is SCANTYPE_URI_SCHEME and targetPath is
        // kept but plays no part in choosing the type.
        if (this.targetUris != null) {
            this.scanType = SCANTYPE_URI_SCHEME;
            this.scopedStorage = Builder.getScopedStorage(builder);
            this.targetHandler = new FdDetacher();
        } else if (this.targetPath != null) {
            this.scanType = SCANTYPE_PATH_STRING;
        } else {
            this.scanType = SCANTYPE_NOT_SET;
        }

        // A required target sets the low flag byte to 1, so isMdtiEnabled returns true for this
        // element.
        if (Builder.isRequireTarget(builder)) {
            setScanTypeFlags(1);
        }
        this.scanMalware = Builder.getScanMode(builder);
        this.mdtiScanDown = Builder.getMdtiOption(builder);

        // An empty exclude array is treated like none and leaves excludeList null.
        if (Builder.getExcludeList(builder) != null && Builder.getExcludeList(builder).length > 0) {
            this.excludeList = Builder.getExcludeList(builder);
        }

        this.collectStoreInfo = Builder.isCollectStoreInfo(builder);
    }

    public void applyServiceNumber(int serviceNumber) {
        super.setServiceNumber(serviceNumber);
    }

    public void setTargetUris(Uri[] targetUris) {
        this.targetUris = targetUris;
    }

    public void setMdtiReport(boolean mdtiReport) {
        this.mdtiReport = mdtiReport;
    }

    /** A scan of the installed apps (an application scope is set). */
    public boolean isAppScan() {
        return this.applicationScope != APP_SCOPE_DEFAULT;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Copies the URIs into a new array one longer. For example, with two URIs the result holds
     * three and targetIndex becomes 2. The element also switches to a URI scan even if it was
     * built with a path.
     */
    public void addTargetUri(Uri newTargetUri) {
        if (this.targetUris != null && this.targetUris.length > 0) {
            List<Uri> uriList = new ArrayList<>(Arrays.asList(this.targetUris));
            uriList.add(newTargetUri);
            this.targetUris = uriList.toArray(new Uri[0]);
        } else {
            this.targetUris = new Uri[]{newTargetUri};
        }
        this.targetIndex = this.targetUris.length - 1;
        this.scanType = SCANTYPE_URI_SCHEME;
        this.scopedStorage = StorageAccessManager.getInstance();
        this.targetHandler = new FdDetacher();
    }

    public void setMdtiFlag(boolean set) {
        if (set) {
            this.flags |= SCAN_TYPE_MDTI;
        } else {
            this.flags &= ~SCAN_TYPE_MDTI;
        }
    }

    /**
     * Replaces only the low byte and keeps bits 0xff00. For example, flags 0x0100 with flag 1
     * becomes 0x0101, and flags 0x0101 with flag 1 stays 0x0101.
     */
    public final void setScanTypeFlags(int flag) {
        int flags = this.flags;
        this.flags = (flags & 0xff00) | flag;
    }

    public int getApplicationScope() {
        return this.applicationScope;
    }

    public String getTargetPath() {
        return this.targetPath;
    }

    /**
     * Returns an empty array rather than null when no URIs are set.
     */
    public String[] getTargetUriStrings() {
        if (this.targetUris == null) return new String[0];
        String[] uriStrings = new String[this.targetUris.length];
        for (int i = 0; i < this.targetUris.length; i++) {
            uriStrings[i] = targetUris[i].toString();
        }
        return uriStrings;
    }

    public Uri[] getTargetUris() {
        return this.targetUris;
    }

    /**
     * True when any bit of the low byte is set; the 0x100 bit from setMdtiFlag lies outside this
     * mask.
     */
    public boolean isMdtiEnabled() {
        return (this.flags & 0x000000ff) > 0;
    }

    public boolean isMdtiScanDown() {
        return this.mdtiScanDown != 0;
    }

    public int getTargetIndex() {
        return this.targetIndex;
    }

    @Override
    public String toString() {
        // mdti only is true when MDTI is enabled and malware scanning is off, which is the case
        // build() creates for a required but missing target.
        return "target uri: " + ((targetUris != null) ? Arrays.toString(getTargetUriStrings()) : "null")
                + ", target path: " + targetPath + ", "
                + "application scope: " + applicationScope + ", scanMalware: " + (scanMalware == 1 ? "true" : "false")
                + ", mdti option: " + (isMdtiEnabled())
                + ", mdti scan down dir: " + isMdtiScanDown()
                + ", mdti exclude list : " + Arrays.toString(excludeList)
                + ", collectStoreInfo : " + collectStoreInfo
                + ", mdti only: " + (isMdtiEnabled() && scanMalware == 0) + ", " + super.toString();
    }

    /**
     * The fields are public, so targets and the exclude list can be assigned directly before
     * build(). Only build() applies the target checks.
     */
    public static class Builder extends ScanOptionsBuilder {
        public int applicationScope = ScanOptions.APP_SCOPE_DEFAULT;
        public Uri[] targetUris = null;
        public String targetPath;
        public StorageAccessManager scopedStorage = null;
        public boolean targetRequired = false;
        public int scanMalware = 1;
        public int mdtiOption = 0;
        public String[] excludeList = null;
        public boolean collectStoreInfo = false;

        public Builder(Context context) {
            super(context);
        }

        public Builder withCollectStoreInfo(boolean collectStoreInfo) {
            this.collectStoreInfo = collectStoreInfo;
            return this;
        }

        /**
         * Stores the builder's scanType, which ScanOptions copies into cloudScanType; the
         * element's own scanType comes from its targets.
         */
        public Builder withScanType(int scanType) {
            super.setScanType(scanType);
            return this;
        }

        public Builder withHandler(Handler handler) {
            super.setHandler(handler);
            return this;
        }

        public Builder withRequireTarget(boolean isRequired) {
            this.targetRequired = isRequired;
            return this;
        }

        public Builder withMultiDexOn(boolean multiDexOn) {
            super.setMultiDexOn(multiDexOn);
            return this;
        }

        public Builder withOriginalRequestor(String originalRequestor) {
            super.setOriginalRequestor(originalRequestor);
            return this;
        }

        public Builder withRecursiveScan(boolean recursive) {
            super.setRecursiveScan(recursive);
            return this;
        }

        public Builder withRescanCloud(boolean rescan) {
            super.setRescanCloud(rescan);
            return this;
        }

        /**
         * true becomes mdtiOption 1, which the element stores as mdtiScanDown.
         */
        public Builder withMdtiOption(boolean mdtiAll) {
            this.mdtiOption = mdtiAll ? 1 : 0;
            return this;
        }

        public Builder withScanScope(int scope) {
            super.setScanScope(scope);
            return this;
        }

        public Builder withApplicationScope(int applicationScope) {
            this.applicationScope = applicationScope;
            return this;
        }

        public int getApplicationScope() {
            return this.applicationScope;
        }

        /**
         * Any of a non-default application scope, a non-blank path or at least one URI counts as a
         * target. build() throws IllegalStateException in three cases: no target and none
         * required, a required but missing target with recursive scan on, or any null URI entry.
         */
        public ListScanElement build() {
            // at least one of uri or path must not be blank
            boolean hasTarget = this.applicationScope != APP_SCOPE_DEFAULT
                    || !SDKUtils.isBlank(this.targetPath)
                    || (this.targetUris != null && this.targetUris.length >= 1);
            if (!hasTarget) {
                if (this.targetRequired) {
                    this.scanMalware = 0;
                    if (this.isRecursiveScan()) {
                        throw new IllegalStateException("RecursiveScan not supported on MDTI Scan only");
                    }
                } else
                    throw new IllegalStateException("Scan Target has not been determined.");
            }
            if (this.targetUris != null) {
                for (Uri uri : this.targetUris) {
                    if (uri == null)
                        throw new IllegalStateException("Scan Target has not been determined.");
                }
                // Only URI scans get the shared StorageAccessManager, and the constructor copies
                // it together with the URIs.
                this.scopedStorage = StorageAccessManager.getInstance();
            }
            return new ListScanElement(this);
        }

        public static boolean isCollectStoreInfo(Builder builder) {
            return builder.collectStoreInfo;
        }

        public static Uri[] getTargetUris(Builder builder) {
            return builder.targetUris;
        }

        public static String getTargetPath(Builder builder) {
            return builder.targetPath;
        }

        public static StorageAccessManager getScopedStorage(Builder builder) {
            return builder.scopedStorage;
        }

        public static boolean isRequireTarget(Builder builder) {
            return builder.targetRequired;
        }

        public static int getScanMode(Builder builder) {
            return builder.scanMalware;
        }

        public static int getMdtiOption(Builder builder) {
            return builder.mdtiOption;
        }

        public static String[] getExcludeList(Builder builder) {
            return builder.excludeList;
        }

    }

    /**
     * Leaves every field at its declared default, so scanType is SCANTYPE_NOT_SET and no builder
     * options apply.
     */
    public ListScanElement() {
    }
}
