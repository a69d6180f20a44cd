/*
 * Reads and writes single configuration values, one getter or setter per ConfigBase key, nearly
 * all in the CONFIG_FILENAME store. Each call builds a fresh PreferenceStore and does one read or
 * write, so the class keeps no state of its own and its methods can be called in any order; a
 * getter returns its default until the matching setter has run. Several setters turn a "Y" string
 * into a stored boolean and ignore null, so a missing value keeps the previous one. The alim-agree
 * getters parse stored JSON for a version number, and updateNoticeRevision compares revisions to
 * raise the notice-new flag.
 */
package com.igaworks.dfinery.internal.config;

import android.content.Context;

import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MplConfig {

    /**
     * Passed to Logger2.error when stored alim-agree text cannot be parsed as JSON or lacks a
     * usable version.
     */
    public static final String TAG = "d";

    /**
     * Returns the single INSTANCE built when InstanceHolder is first loaded; JVM class
     * initialization runs that creation once, even when the first calls arrive on several threads.
     */
    public static MplConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {

        public static final MplConfig INSTANCE = new MplConfig();

        public static MplConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Left public, so other instances can be made; with no fields they behave exactly like the
     * shared one.
     */
    public MplConfig() {}

    /**
     * The value is kept as a string, and the caller supplies the fallback for an unset key.
     */
    public String getCloudScan(Context context, String defVal) {
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_CLOUD_SCAN, defVal);
    }

    public void setCloudScan(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_CLOUD_SCAN, val);
    }

    /**
     * Returns 0 when nothing is stored, when the literal text "null" is stored, or when parsing
     * fails. For example, stored {"version":3} gives 3, "" gives 0, and {} makes getInt throw,
     * which is logged before 0 is returned.
     */
    public int getAlimAgreeVersion(Context context){
        String alimAgreeString = new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_ALIM_AGREE, "");
        if("null".contentEquals(alimAgreeString) || "".equals(alimAgreeString))
            return 0;
        else {
            try {
                JSONObject jsonObject = new JSONObject(alimAgreeString);
                // getInt also accepts a numeric string, so {"version":"4"} gives 4; a missing key
                // or non-numeric value throws JSONException.
                return jsonObject.getInt("version");
            } catch (JSONException e) {
                Logger2.error(TAG,e);
            }
            return 0;
        }
    }
    /**
     * Reads the same key with the same parsing as getAlimAgreeVersion, so the two always return
     * the same number.
     */
    public int getAlimAgreeConfigVersion(Context context){
        String alimAgreeConfig = new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_ALIM_AGREE, "");
        if("null".contentEquals(alimAgreeConfig) || "".equals(alimAgreeConfig))
            return 0;
        else {
            try {
                JSONObject jsonObject = new JSONObject(alimAgreeConfig);
                return jsonObject.getInt("version");
            } catch (JSONException e) {
                Logger2.error(TAG,e);
            }
            return 0;
        }
    }

    /**
     * A null argument leaves the stored value unchanged. The text is stored without validation, so
     * malformed JSON only shows up later as version 0 and a logged error.
     */
    public void setAlimAgreeConfig(Context context, String agreeConfig){
        if(agreeConfig == null)
            return;

        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_ALIM_AGREE, agreeConfig);
    }

    /**
     * Returns the stored text as is; the caller supplies the fallback.
     */
    public String getCloseAppConfig(Context context, String defVal){
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_CLOSE_APP, defVal);
    }

    public void setCloseAppConfig(Context context, String closeAppConfig){
        if(closeAppConfig == null)
            return;
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_CLOSE_APP, closeAppConfig);
    }

    /**
     * Stores under the disagree key even though the parameter is named agreeConfig; null is
     * ignored.
     */
    public void setAlimDisagreeConfig(Context context, String agreeConfig){
        if(agreeConfig == null)
            return;
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_ALIM_DISAGREE, agreeConfig);
    }

    /**
     * Falls back to 1 when the key has never been written.
     */
    public int getAvCloudScan(Context context) {
        return new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_AV_CLOUD_SCAN, 1);
    }

    public void setAvCloudScan(Context context, int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_AV_CLOUD_SCAN, val);
    }

    /**
     * Falls back to a fixed long constant when no base time has been stored.
     */
    public long getPrivacyBreachBaseTime(Context context) {

        return new PreferenceStore()
                .getLong(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_PRIVACY_BREACH_BASE_TIME, 1001200000000L);
    }

    public void setPrivacyBreachBaseTime(Context context, long baseTime) {
        new PreferenceStore().putLong(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_PRIVACY_BREACH_BASE_TIME, baseTime);
    }

    /**
     * Falls back to 7 when unset; the base time and this count are stored under separate keys.
     */
    public int getPrivacyBreachExpiryDays(Context context) {
        return new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME,
                        ConfigBase.CONFIG_KEY_PRIVACY_BREACH_EXPIRY_DAYS, 7);
    }

    public void setPrivacyBreachExpiryDays(Context context, int expiryDays) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_PRIVACY_BREACH_EXPIRY_DAYS, expiryDays);
    }

    /**
     * Falls back to 0 when unset.
     */
    public int getVersionCachePeriod(Context context) {
        return new PreferenceStore()
                .getInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_VERSION_CACHE_PERIOD, 0);
    }

    public void setVersionCachePeriod(Context context, int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_VERSION_CACHE_PERIOD, val);
    }

    public void setGaSampleRate(Context context, int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_GA_SAMPLE_RATE, val);
    }

    public void setAuthMode(Context context, int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_AUTH_MODE, val);
    }

    /**
     * Falls back to 1 when setAuthMode has never run.
     */
    public int getAuthMode(Context context) {
        return new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_AUTH_MODE, 1);
    }

    /**
     * Falls back to 7 when unset.
     */
    public int getBehaviorDetectPeriod(Context context) {
        return new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_BEHAVIOR_DETECT_PERIOD, 7);
    }

    public void setBehaviorDetectPeriod(Context context, int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_BEHAVIOR_DETECT_PERIOD, val);
    }

    /**
     * Reads true until setInternationalNoti stores something else.
     */
    public boolean isInternationalNoti(Context context) {
        return new PreferenceStore()
                .getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_INTERNATIONAL_NOTI, true);
    }

    /**
     * Only the exact string "Y" stores true; "N", "y", "yes" or "" all store false. A null
     * argument returns early and leaves the previous flag in place.
     */
    public void setInternationalNoti(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");

        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_INTERNATIONAL_NOTI, bool);
    }

    public boolean isSpoofingNoti(Context context) {
        return new PreferenceStore()
                .getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_SPOOFING_NOTI, true);
    }

    /**
     * Same conversion as setInternationalNoti: exact "Y" means true, any other non-null text means
     * false, and null changes nothing.
     */
    public void setSpoofingNoti(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");

        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_SPOOFING_NOTI, bool);
    }

    /**
     * Uses the three-argument PreferenceStore form with STORE_INFO_SCAN_FILENAME instead of a file
     * and key pair; the setter uses the same form, so both refer to the same entry. Defaults to
     * true.
     */
    public boolean isStoreInfoScan(Context context) {
        return new PreferenceStore().getBoolean(context, ConfigBase.STORE_INFO_SCAN_FILENAME, true);
    }

    public void setStoreInfoScan(Context context, String val) {
        // Unlike the other flag setters, an empty string also counts as enabled: "" and "Y" store
        // true, while "N" stores false.
        boolean bool = val.isEmpty() || val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.STORE_INFO_SCAN_FILENAME, bool);
    }

    /**
     * Exact "Y" stores true, other text stores false, null leaves the flag unchanged.
     */
    public void setCnsEnable(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_CNS_ENABLE, bool);
    }

    /**
     * Exact "Y" stores true, other text stores false, null leaves the flag unchanged;
     * isFunctionStart reads the result.
     */
    public void setFunctionStart(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_FUNCTION_START, bool);
    }

    /**
     * Same "Y" conversion and null skip as setFunctionStart, under the stop key.
     */
    public void setFunctionStop(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_FUNCTION_STOP, bool);
    }

    /**
     * The boolean argument is the default returned when the key was never written, not a value to
     * store.
     */
    public boolean isFunctionStart(Context context ,boolean val) {
       return new PreferenceStore()
                .getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_FUNCTION_START, val);
    }


    /**
     * The boolean argument is only the fallback for an unset key.
     */
    public boolean isFunctionStop(Context context ,boolean val) {
        return new PreferenceStore()
                .getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_FUNCTION_STOP, val);
    }

    /**
     * Exact "Y" stores true, other text stores false, null changes nothing.
     */
    public void setLicenseError(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_LICENSE_ERROR, bool);
    }

    /**
     * Exact "Y" stores true, other text stores false, null changes nothing.
     */
    public void setProfileError(Context context, String val) {
        if(val == null)
            return;
        boolean bool = val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME,
                ConfigBase.CONFIG_KEY_PROFILE_ERROR, bool);
    }

    /**
     * The boolean argument is only the fallback for an unset key.
     */
    public boolean isProfileError(Context context, boolean val){
        return new PreferenceStore().getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_PROFILE_ERROR, val);
    }

    /**
     * Stores the raw string instead of converting it to a boolean; the getter then falls back to
     * "N".
     */
    public void setInsightportalEnable(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_INSIGHTPORTAL_ENABLE, val);
    }

    public String getInsightportalEnable(Context context) {
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_INSIGHTPORTAL_ENABLE, "N");
    }

    /**
     * Stores the raw string; getMultiDexScan returns "N" while it is unset.
     */
    public void setMultiDexScan(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_MULTI_DEX_SCAN, val);
    }

    public void setRecursiveScan(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_RECURSIVE_SCAN, val);
    }

    /**
     * Falls back to "N" when unset.
     */
    public String getMultiDexScan(Context context) {
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_MULTI_DEX_SCAN, "N");
    }

    /**
     * Falls back to "N" when unset.
     */
    public String getRecursiveScan(Context context) {
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_RECURSIVE_SCAN, "N");
    }

    /**
     * This is the only method here that can set the flag back to false, because
     * updateNoticeRevision only ever sets it to true.
     */
    public void setNoticeNew(Context context, boolean val) {
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_NOTICE_NEW, val);
    }

    /**
     * The boolean argument is the fallback for an unset key.
     */
    public boolean isNoticeNew(Context context, boolean val) {
        return new PreferenceStore().getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_NOTICE_NEW, val);
    }

    /**
     * Raises the notice-new flag only when the incoming revision is higher than the stored one
     * (default 0), then always stores the incoming value. For example, stored 3 and val 5 sets the
     * flag and stores 5, while stored 3 and val 2 leaves the flag alone and stores 2.
     */
    public void updateNoticeRevision(Context context, int val) {
        // A zero revision is ignored completely: neither the flag nor the stored revision changes.
        if (val == 0) return;

        int originVal = new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME, ConfigBase.NOTI_REVISION, 0);
        if (originVal < val) {
            setNoticeNew(context, true);
        }

        // This write also happens when val is lower than or equal to the stored revision, so the
        // stored number can go down.
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.NOTI_REVISION, val);
    }

    /**
     * The int argument is the fallback for an unset key.
     */
    public int getNoticeRevision(Context context, int val) {
       return new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME, ConfigBase.NOTI_REVISION, val);
    }

    /**
     * Kept as a string; the caller passes the fallback.
     */
    public String getInitialtimeApp(Context context, String val) {
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_INITIAL_TIME_APP, val);
    }

    public void setInitialtimeApp(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_INITIAL_TIME_APP, val);
    }

    public void setPatchAlarmSummary(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_PATCH_ALARM_SUMMARY, val);
    }

    /**
     * Falls back to an empty string when nothing is stored.
     */
    public String getPatchAlarmSummary(Context context) {
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_PATCH_ALARM_SUMMARY, "");
    }

    /**
     * Stores the text as given, with no null check or parsing.
     */
    public void setRemoteExclusionPackage(Context context, String val) {
        new PreferenceStore().putString(
                context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_REMOTE_EXCLUSION_PACKAGE, val
        );
    }

    public void setRealTimeRemoteList(Context context, String val) {
        new PreferenceStore().putString(
                context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_REAL_TIME_REMOTE_LIST,val
        );
    }

    /**
     * When unset, falls back to a built-in single-quoted, JSON-like object with a 'remote' array
     * of package names. The text is returned unparsed, so each caller has to parse it.
     */
    public String getRealTimeRemoteList(Context context) {
        String realTimeRemoteList = new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_REAL_TIME_REMOTE_LIST,"{'remote':['com.awesun.control','com.mobile.to.web.browser.mirroring.wifi.screen.share.miracast.screenmirroring','nfo.oneassist','com.koushikdutta.inkwire','com.logmein.rescuemobile','com.screenmirrorapp','com.screen.mirroring.tv.cast.remote','com.agileapps.screenstream','screen.mirroring.screenmirroring','com.webkey','com.imobie.anymirror','de.im.RemoDroid','com.sand.aircast','com.mobzapp.screenstream.trial','com.sand.airdroid','com.apowersoft.mirror','net.koino.anysupportMobile','com.anydesk.anydeskandroid','com.rsupport.mobile.agent','com.teamviewer.quicksupport.market','com.teamviewer.host.market','com.scrnshr.anyscrn','com.midassoft.ezmobileandroid','com.midassoft.ezmobilesamsung1','kr.co.helpu.host','com.easywork.easycast','com.splashtop.sos','com.screen.mirroring.casttotv.screenshare.tvcast','com.sigma_rt.totalcontrol','com.casttotv.screenmirroring.smarttv.castvideo','de.twokit.screen.mirroring.app','com.smartcast.casttotv.screenmirror.mirroringcast.chromecast','com.nero.swiftlink.mirror','com.discord','com.imobie.anymiro','com.ahranta.android.arc.asp','com.sand.airsos','com.zoho.assist.agent']}");
        return realTimeRemoteList;
    }

    /**
     * The long argument is the fallback, for example 0 when no request time has been recorded.
     */
    public long getMplConfigLastReqTime(Context context, long val) {
       return new PreferenceStore()
                .getLong(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_MPL_CONFIG_LAST_REQ_TIME, val);
    }

    public void setMplConfigLastReqTime(Context context, long val) {
        new PreferenceStore().putLong(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_MPL_CONFIG_LAST_REQ_TIME, val);
    }

    /**
     * Reads false until setMplConfigStorageMigrated(context, true) has run.
     */
    public boolean isMplConfigStorageMigrated(Context context) {
        return new PreferenceStore().getBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_MPL_CONFIG_MIGRATED, false);
    }

    public void setMplConfigStorageMigrated(Context context, boolean val) {
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_MPL_CONFIG_MIGRATED, val);
    }

    //setFdsConfigSetting
    public void setFdsConfigSetting(Context context, String result){
        // Stores the result text without parsing or a null check.
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_FDS_CONFIG_SETTING, result);
    }

    //getEssentialApp
    public String getEssentialApp(Context context, String val) {
        // The caller-supplied val is returned when the key is unset.
        return  new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_ESSENTIALAPP, val);
    }

    //setEssentialApp
    public void setEssentialApp(Context context, String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_ESSENTIALAPP, val);
    }

    public void setGcmExist(Context context, String val){
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_GCM_EXIST, val);
    }

    //setWebConfigVersion
    public void setWebConfigVersion(Context context,int webConfigVersion) {
        // Stores the int as given; getWebConfigVersion takes its own fallback.
        new PreferenceStore()
                .putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEB_CONFIG_VERSION, webConfigVersion);
    }
    //getWebConfigVersion
    public int getWebConfigVersion(Context context, int val) {
        return new PreferenceStore()
                .getInt( context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEB_CONFIG_VERSION, val);
    }

    //setOpenpassEnabled
    public void setOpenpassEnabled(Context context, String val) {
        // A null argument leaves the stored flag unchanged; only the exact string "Y" stores true.
        if(val == null)
            return;
        boolean bool = val.equals("Y");
        new PreferenceStore().putBoolean(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_OPENPASS_ENABLE, bool);
    }

    //setAppPatchMinimumVersionCode
    public void setAppPatchMinimumVersionCode(Context context,int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_APPPATCH_MIN_VERSION_CODE, val);
    }

    //getAppPatchMinimumVersionCode
    public int getAppPatchMinimumVersionCode(Context context, int val) {
       // The int argument is the fallback for an unset key.
       return new PreferenceStore().getInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_APPPATCH_MIN_VERSION_CODE, val);
    }

    //setAppPatchDownloadUrl
    public void setAppPatchDownloadUrl(Context context,String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_APPPATCH_DOWNLOAD_URL, val);
    }

    //getAppPatchDownloadUrl
    public String getAppPatchDownloadUrl(Context context, String val) {
        // The string argument is the fallback for an unset key.
        return new PreferenceStore().getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_APPPATCH_DOWNLOAD_URL, val);
    }

    //setThreatInfoPeriod
    public void setThreatInfoPeriod(Context context,int val) {
        new PreferenceStore().putInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_THREAT_INFO_PERIOD, val);
    }

    //getThreatInfoPeriod
    public int getThreatInfoPeriod(Context context) {
        // Falls back to 1 when unset.
        return new PreferenceStore()
                .getInt(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_THREAT_INFO_PERIOD, 1);
    }

    //setNotificationScanPackageFilter
    public void setNotificationScanPackageFilter(Context context,String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_NOTIFICATION_SCAN_PACKAGE_FILTER, val);
    }

    //getNotificationScanPackageFilter
    public String getNotificationScanPackageFilter(Context context, String val) {
       // The string argument is the fallback for an unset key.
       return new PreferenceStore().getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_NOTIFICATION_SCAN_PACKAGE_FILTER, val);
    }

    //setWebviewAvinfoBaseUrl
    public void setWebviewAvinfoBaseUrl(Context context,String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEBVIEW_AVINFO_BASE_URL, val);
    }

    //getWebviewAvinfoBaseUrl
    public String getWebviewAvinfoBaseUrl(Context context) {
        // Falls back to an empty string, so callers see "" rather than null when no base URL is
        // stored.
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEBVIEW_AVINFO_BASE_URL, "");
    }

    //setWebviewMainBaseUrl
    public void setWebviewMainBaseUrl(Context context,String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEBVIEW_MAIN_BASE_URL, val);
    }

    //getWebviewMainBaseUrl
    public String getWebviewMainBaseUrl(Context context) {
        // Falls back to an empty string when no base URL is stored.
        return new PreferenceStore()
                .getString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEBVIEW_MAIN_BASE_URL, "");
    }

    //setWebviewMainEnabled
    public void setWebviewMainEnabled(Context context,String val) {
        new PreferenceStore().putString(context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEBVIEW_MAIN_ENABLED, val);
    }

    //getWebviewMainEnabled
    public String getWebviewMainEnabled(Context context) {
        // An unset value reads as "" rather than the "N" that getMultiDexScan returns, so a check
        // for "N" will not match an unset key.
        String val = new PreferenceStore().getString(
                context, ConfigBase.CONFIG_FILENAME, ConfigBase.CONFIG_KEY_WEBVIEW_MAIN_ENABLED, "");

        return val;
    }
}
