/*
 * Holds the region settings and service domains the engine uses, as static fields shared across
 * the process. initialize must run first. It sets the region file path under the engine root,
 * refreshes that file from assets when the bundled copy is newer, then loads region info and
 * engine domains, turning any failure into an InstantiationException. loadRegionInfo verifies the
 * file, reads it through bs, parses it as INI and takes the section named by the current region
 * code. loadEngineDomains copies URLs from EngineConfig, and refresh repeats both loads but
 * returns an error code instead of throwing.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class DomainInfoManager {
    /**
     * Read from RegionConfig on each loadRegionInfo call; its decimal text names the INI section
     * used, so code 3 selects section "3".
     */
    public static int regionCode;
    /**
     * Stays empty until initialize sets it, and copyRegionFile and loadRegionInfo both read it, so
     * both depend on initialize having run.
     */
    public static String regionFilePath = "";
    public static String regionDate = null;
    /**
     * -1 means not loaded; loadRegionInfo rejects the data if the value is still -1 after parsing.
     */
    public static int pubKeyVersion = -1;
    public static String regionDesc = null;
    public static String gmsDomain = null;
    public static String mfsDomain = null;
    public static String pubKeySpki = null;
    public static String atscDomain = null;
    public static String adsScanDomain = null;
    public static String adsCollectDomain = null;
    public static String deviceInfoDomain = null;
    public static String tdsDomain = null;
    public static String verifyTdsDomain = null;
    public static String engineLogDomain = null;
    public static String ahnreportDomain = null;

    /**
     * When loading runs through initialize or refresh, which hold the same class lock, these
     * getters wait until that pass has finished.
     */
    public static synchronized String getAtscDomain() {
        return atscDomain;
    }

    public synchronized static String getAdsScanDomain() {
        return adsScanDomain;
    }

    public static synchronized String getAdsCollectDomain() {
        return adsCollectDomain;
    }

    public static synchronized String getTdsDomain() {
        return tdsDomain;
    }

    public static synchronized String getVerifyTdsDomain() {
        return verifyTdsDomain;
    }

    public static synchronized String getEngineLogDomain() {
        return engineLogDomain;
    }

    public static synchronized String getAhnreportDomain() {
        return ahnreportDomain;
    }

    // Reads the region info file into the buffer; returns 0 on success.
    private native static int bs(String path, StringBuffer buffer);

    public static synchronized void initialize(Context ctx) throws InstantiationException {
        if (ctx == null) {
            throw new InstantiationException("Invalid Argument(s).");
        }

        // The file name is appended directly to the root directory string, with no separator
        // inserted.
        regionFilePath = BaseEngine.getEngineRootDir(ctx) + "0srgn.scd";

        // Any copy failure is rethrown as InstantiationException carrying the original exception's
        // text, so callers deal with one exception type.
        try {
            copyRegionFile(ctx);
        } catch (Exception e) {
            throw new InstantiationException(e.toString());
        }

        // Region info must load before the domains. Both of its failure codes, -5 and -231,
        // produce the same message.
        int ret = loadRegionInfo(ctx);
        if (ret != 0) {
            throw new InstantiationException("Invalid region info");
        }

        ret = loadEngineDomains();
        if(ret != 0) {
            throw new InstantiationException("Invalid mmsv");
        }
    }

    public static void copyRegionFile(Context ctx) throws IOException {
        File regionFile = new File(regionFilePath);
        // Compares the asset's recorded time with the copy on disk. File.lastModified returns 0
        // for a missing file, so a missing copy is replaced whenever the asset time is positive.
        long lastModified = AssetInfo.getFileModifiedTime("telsarix/engine/0srgn.scd");
        if (lastModified > regionFile.lastModified()) {
            regionFile.delete();
            // A nonzero return from the copy counts as failure.
            if (SDKUtils.copyAssetFile(ctx, "telsarix/engine/0srgn.scd", regionFilePath, lastModified) != 0) {
                throw new IOException("Cannot copy 0srgn.scd from assets.");
            }
        }
    }

    public static int loadEngineDomains() {
        EngineConfig config = EngineConfig.getInstance();
        // Returns -1 without touching the current domain fields when no config exists.
        if (config == null) {
            return -1;
        }

        // Each value is stored exactly as returned, without a null check, so the getters can
        // return null.
        atscDomain = config.getAtscPolicyAddress();
        adsScanDomain = config.getStoreScanBaseUrl();
        adsCollectDomain = config.getStoreBaseUrl();
        deviceInfoDomain = config.getDeviceInfoServerAddress();

        SDKLogger.writeAuxLog("DomainInfoManager", "atsc : " + atscDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "ads_scan : " + adsScanDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "ads_collect : " + adsCollectDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "device_nfo : " + deviceInfoDomain);

        tdsDomain = config.getTdsIssueDomain();
        verifyTdsDomain = config.getTdsVerifyDomain();
        engineLogDomain = config.getEngineLogBaseUrl();
        ahnreportDomain = config.getAhnreportMailBaseUrl();

        SDKLogger.writeAuxLog("DomainInfoManager", "tds : " + tdsDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "verify_tds : " + verifyTdsDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "engine_log : " + engineLogDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "ahnreport : " + ahnreportDomain);

        return 0;
    }

    public static int loadRegionInfo(Context ctx) {
        RegionConfig rgnConfig = RegionConfig.instance;
        StringBuffer sb = new StringBuffer();
        InputStream in = null;
        HashMap engineInfo = null;

        INIParser iniParser = new INIParser();
        Properties infoProp = null;
        Properties regionProp = null;
        SDKVerify verifier = new SDKVerify();
        // A false result returns -5 before any field is changed.
        boolean res = verifier.verifyFiles(new String[]{regionFilePath});
        if (!res) {
            return -5;
        }
        // regionCode is set before the file is read, so after a later failure it holds the new
        // code while the other fields keep older values.
        regionCode = rgnConfig.getRegionCode();

        String key;

        if (bs(regionFilePath, sb) != 0) {
            SDKLogger.writeAuxLog("DomainInfoManager", "Invalid region info file.");
            return -231;
        }
        in = new ByteArrayInputStream(sb.toString().getBytes());
        engineInfo = iniParser.parse(in);

        // The "info" section supplies only the date, and its absence fails the load with -231.
        if ((infoProp = (Properties) engineInfo.get("info")) == null) {
            SDKLogger.writeAuxLog("DomainInfoManager", "Invalid region info data.");
            return -231;
        }
        regionDate = infoProp.getProperty("date");

        // The section for the region code holds the domains and public key.
        key = Integer.toString(regionCode);
        if ((regionProp = (Properties) engineInfo.get(key)) == null) {
            SDKLogger.writeAuxLog("DomainInfoManager", "Invalid region info data.");
            return -231;
        }
        regionDesc = regionProp.getProperty("desc");
        gmsDomain = regionProp.getProperty("gms");
        mfsDomain = regionProp.getProperty("mfs");
        pubKeySpki = regionProp.getProperty("pubkey.data_spki");
        pubKeyVersion = Integer.parseInt(regionProp.getProperty("pubkey.version"));

        // All four strings and the version must be present. Fields assigned above keep their
        // values even when this check rejects the data.
        if ((regionDesc == null) ||	(gmsDomain == null) || (mfsDomain == null)
                || (pubKeySpki == null)	|| (pubKeyVersion == -1)) {
            SDKLogger.writeAuxLog("DomainInfoManager", "Invalid region info data.");
            return -231;
        }

        SDKLogger.writeAuxLog("DomainInfoManager", "region code : " + regionCode);
        SDKLogger.writeAuxLog("DomainInfoManager", "date : " + regionDate);
        SDKLogger.writeAuxLog("DomainInfoManager", "desc : " + regionDesc);
        SDKLogger.writeAuxLog("DomainInfoManager", "gms : " + gmsDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "mfs : " + mfsDomain);
        SDKLogger.writeAuxLog("DomainInfoManager", "spki : " + pubKeySpki);

        return 0;
    }

    /**
     * Runs the same two loads as initialize, without recomputing the path or copying the asset. It
     * returns the first nonzero code (-5, -231 or -1), or 0 when both loads succeed.
     */
    public synchronized static int refresh(Context ctx) {
        int ret = 0;
        ret = loadRegionInfo(ctx);
        if(ret != 0) {
            return ret;
        }

        ret = loadEngineDomains();
        if(ret != 0) {
            return ret;
        }

        return ret;
    }
}
