package com.cysanix.smarttouch.sem.telco;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.co.cymetor.utils.LOG;

public class SEUtility {

    public static final byte INSTALL_FROM_ASSET = (byte) 0x30;
    public static final byte INSTALL_FROM_GOOGLE = (byte) 0x32;
    public static final byte INSTALL_FROM_TSTORE = (byte) 0x31;

    private static final String apkMimeType = "application/vnd.android.package-archive";
    private static final String seioAgentApkName = "SEIOAgent.apk";
    private static final String seioPackageName = "com.cysanix.seio";


    /**
     * Tstore product id
     */
    private static final String productId = "0000397902";
    /**
     * Tstore product page URL format
     */
    private static final String productViewUrlFormat = "PRODUCT_VIEW/%s/0";
    private static final String tstorePackageName = "com.skt.skaf.A000Z00040";
    private static final String tstoreAppId = "A000Z00040";
    private static final String marketDetailsUrlPrefix = "market://details?id=";

    /**
     * STAGING SERVER or REAL SERVER
     */
    @Deprecated
    public static boolean isRealServer() {
        return LibraryFeatures.isREAL_SERVER();
    }

    /**
     * Release mode or Development mode
     *
     * @return true or false, false:Development mode, true:Release mode
     */
    @Deprecated
    public static boolean isReleaseMode() {
        return LibraryFeatures.isRELEASE();
    }

    public static String getStagingYnSEMS(Context context) {

        return USPManager.getInstance(context).getStagingYn();
    }

    public static String getStagingYnOTA(Context context) {
        return OTAManager.getInstance(context).getStagingYn();
    }


    /**
     * SEM version
     *
     * @return SEM version
     */
    @Deprecated
    public static String getSEMVersion() {
        return LibraryFeatures.getSemVersion();
    }

    /**
     * <b>공통</b>
     * <p>
     * SEMS, OTA 서버 접속 환경(Staging 여부)을 설정하는 메소드.
     *
     * @param context
     * @param isStaging Staging 설정 여부.
     * @return true: 성공, false: 실패
     */
    public static boolean setServerType(Context context, boolean isStaging) {
        LOG.info(">> setServerType()");
        LOG.info("++ isStaging : [%s]", isStaging);

        boolean ret = true;

        try {
            if(context == null) {
                throw new IllegalArgumentException("***** invalid context");
            }

            // Both managers get the same "Y"/"N" flag. If the second call throws, the first
            // setting stays changed and false is returned.
            USPManager.getInstance(context).setStagingYn(isStaging ? "Y" : "N");
            OTAManager.getInstance(context).setStagingYn(isStaging ? "Y" : "N");

        } catch (Exception e) {
            LOG.error(e);
            ret = false;
        }

        return ret;
    }

    /**
     * <b>Information</b>
     * <p>
     * 기기에 설치되어 있는 SEIOAgent를 설치하거나 업데이트한다.
     * <br>
     * Asset에서 파일을 읽어서 설치한다.
     *
     * @param context application context
     * @param sMajor 설치되어 있어야만 하는 SEIOAgent 의 Major버전
     * @param sMinor 설치되어 있어야만 하는 SEIOAgent 의 Minor버전
     * @return 설치 화면 실행 여부
     */
    public static boolean installSEIOAgent(Context context, int sMajor, int sMinor) {
        // Any failure, including a missing asset or a null context, is logged and yields false.
        boolean isInstalled = false;

        try{
            //SEIOAgent가 설치되어 있는지 확인하고, 현재 SEIOAgent 와 동봉된  SEIOAgent 버전을 비교
            if (isSeioAgentOutdated(context, seioPackageName, sMajor, sMinor)) {
                // SEIOAgent가 없거나 구버전이면 새로 Install한다.
                if(installAssetsAPK(context, seioAgentApkName)){
                    // true means only that the installer screen was started, not that the
                    // installation finished.
                    isInstalled = true;
                }
            }
        }catch (Exception e) {
            LOG.error(e);
        }

        return isInstalled;
    }

    public static boolean installSEIOAgentByStore(Context context, int sMajor, int sMinor) {
        boolean isInstalled = false;
        try {
            if (isSeioAgentOutdated(context, seioPackageName, sMajor, sMinor)) {
                try {
                    // The store path is tried first. Any ActivityNotFoundException, including the
                    // one thrown deliberately when the store app is missing, falls back to the
                    // market details page.
                    isInstalled = launchTstorePayment(context, productId);
                } catch (ActivityNotFoundException e) {
                    LOG.error(e);
                    // T store is not available, fall back to the market page
                    isInstalled = openMarketPage(context, seioPackageName);
                } catch (Exception e) {
                    LOG.error(e);
                }
            }
        } catch (Exception e) {
            LOG.error(e);
        }

        return isInstalled;
    }

    public static boolean installAssetsAPK(Context context, String sAssetsName) throws IOException {
        boolean isInstalled = false;
        // AssetManager.open throws IOException for a missing asset rather than returning null, so
        // the error reaches the caller.
        InputStream is = context.getAssets().open(sAssetsName);
        if(is == null)
            return isInstalled;
        File apkImageFile = copyStreamToFile(context, is, sAssetsName);
        if(apkImageFile == null)
            return isInstalled;

        isInstalled = executeInstall(context, apkImageFile);

        return isInstalled;
    }

    public static boolean executeInstall(Context context, File file) {
        boolean bResult = false;
        if ((context != null) && (file != null)) {
            // ACTION_VIEW with the APK MIME type opens the system installer.
            // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(file), apkMimeType);
            try {
                context.startActivity(intent);
                bResult = true;
            } catch (ActivityNotFoundException e){
                LOG.error(e);
            }
        }
        return bResult;
    }

    private static boolean hasTstoreInstalled(Context context) {
        boolean result = false;
        List<ApplicationInfo> l = context.getPackageManager()
                .getInstalledApplications(0);
        int size = l.size();
        for(int i = 0; i < size; i++ ) {
            ApplicationInfo ai = l.get(i);
            // Substring match, so any installed package whose name contains tstorePackageName
            // counts as present.
            if (0 <= ai.packageName.indexOf(tstorePackageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static String buildProductUrl(String productId, String openStr) {
        // With the default productId and "PAYMENT", this yields
        // "PRODUCT_VIEW/0000397902/0/PAYMENT".
        String strUrl = String.format(productViewUrlFormat, productId);

        if (openStr != null) {
            strUrl += "/" + openStr;
        }
        LOG.debug("-- return() strUrl : "+ strUrl);
        return strUrl;
    }

    private static boolean launchTstorePayment(Context context, String productid) {
        boolean bResult = false;

        String strUrl = buildProductUrl(productid, "PAYMENT");

        if (hasTstoreInstalled(context)) {
            // Explicit call to t-store
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(tstorePackageName);
            // The launch intent is only a base. It is then redirected to a fixed class with a
            // custom action, and the URL is passed as bytes.
            if( intent == null ) { throw new ActivityNotFoundException("T store is not intalled"); }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(tstorePackageName, tstorePackageName + ".A000Z00040");
            intent.setAction("COLLAB_ACTION");
            intent.putExtra("com.skt.skaf.COL.URI", strUrl.getBytes());
            intent.putExtra("com.skt.skaf.COL.REQUESTER", tstoreAppId);
            context.startActivity(intent);
            bResult = true;
        } else {
            throw new ActivityNotFoundException("T store is not intalled");
        }

        return bResult;
    }


    private static boolean openMarketPage(Context context, String packageName) {
        boolean ret = false;

        String strUrl = marketDetailsUrlPrefix + packageName;

        if (strUrl != null && strUrl.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ret = true;
        }

        return ret;
    }


    /**
     * <b>Information</b>
     * <p>
     * SEIOAgentf가 설치되어 있는지 여부를 체크한다.
     * <br>
     * <br>
     *
     * @param context application context
     * @return boolean
     *         seioAgent 설치 여부 (true:설치됨, false:설치되지 않음)
     */
    public static boolean isInstalledSeioAgent(Context context) {

        boolean ret = false;
        String strInstallVersionName = null;

        strInstallVersionName = getInstalledVersionName(context, seioPackageName);
        if(strInstallVersionName != null
                && strInstallVersionName.trim().length() > 0){
            ret = true;
        }else{
            LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
        }

        return ret;
    }

    /**
     * <b>Information</b>
     * <p>
     * 애플리케이션의 패키지 이름을 가져온다.
     * <br>
     * context 가 null 이거나 조회에 실패할 경우 null 이 반환된다.
     * <br>
     * @param context application context
     * @return String
     *         package name
     */
    public static String getPackageName(Context context) {
        String retVal = null;

        try{
            // The thrown exception is caught just below, so a null context returns null.
            if(context == null) throw new IllegalArgumentException("***** context is null");

            retVal = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            LOG.error(e);
        }
        return retVal;
    }

    /**
     * <b>Information</b>
     * <p>
     * InputStream 을 읽어서 앱 전용 파일로 출력한다.
     * <br>
     * <br>
     *
     * @param context application context
     * @param inputStream InputStream
     * @param sFileFullPath name of the file which will be saved
     * @return File 저장된 File
     *         If an argument is invalid, NULL will be returned.
     * @throws IOException
     *             if reading or writing fails
     */
    private static File copyStreamToFile(Context context, InputStream inputStream, String sFileFullPath)
            throws IOException{

        if(context == null || inputStream == null || sFileFullPath == null
                || sFileFullPath.trim().length() == 0) {
            // set return
            return null;
        }

        // MODE_WORLD_READABLE makes the copied APK readable by the package installer, which runs
        // in another process. Later Android releases throw SecurityException for this mode.
        FileOutputStream outStream = context.openFileOutput(sFileFullPath,
                Context.MODE_WORLD_READABLE);

        byte[] buffer = new byte[1024];
        int length;
        //copy the file content in bytes
        while ((length = inputStream.read(buffer))!=-1){
            outStream.write(buffer, 0, length);
        }

        outStream.close();
        // Returns the path of the file just written in the app's private files directory, under
        // the same name.
        return context.getFileStreamPath(sFileFullPath);
    }

    public static boolean isNeedUpgradeSEIOAgent(Context context, int sMajor, int sMinor) {
        boolean isInstalled = false;
        try {
            isInstalled = isSeioAgentOutdated(context, seioPackageName, sMajor, sMinor);
        } catch (Exception e) {
            LOG.error(e);
        }

        return isInstalled;
    }

    private static boolean isSeioAgentOutdated(Context context, String sPackageName, int sMajor, int sMinor)
    {
        if(context == null || sPackageName == null || sPackageName.trim().length() <= 0)
            throw new IllegalArgumentException();
        String seioAgentVersionName = null;

        seioAgentVersionName = getInstalledVersionName(context, sPackageName);
        if (seioAgentVersionName == null
                || seioAgentVersionName.trim().length() <= 0) {
            //SEIOAgent가 설치되어 있지 않으면 최신버전이 아니라고 간주한다.
            LOG.info("-- return strInstallVersionName is [%s]..!!", seioAgentVersionName);
            // A missing package reaches here as "" from getInstalledVersionName. That is treated
            // the same as an outdated agent, so the caller goes on to install it.
            return true;
        }

        // Only the first two dot-separated fields are compared. For example, versionName "3.5.1"
        // against a required 3.6 compares 3 < 3 (false), then 5 < 6 (true), so the agent is
        // reported as outdated.
        String[] arr = seioAgentVersionName.split("\\.");
        int nSize = arr.length > 2 ? 2 : arr.length;

        if (nSize == 0) {
            // 조건에 해당하지 않는 경우 무조건 설치
            LOG.info("-- return nSize is 0..!!");
            return true;
        }

        // A non-numeric field parses as 0, which counts as outdated whenever the required value is
        // above 0. A higher major version skips the minor comparison, so 4.0 against a
        // required 3.6 returns false.
        if (parseIntOrDefault(arr[0], 0) < sMajor) {
            // 조건에 해당하지 않는 경우 무조건 설치
            LOG.info("-- return MAJOR_VERSION..!!");
            return true;
        }

        if (parseIntOrDefault(arr[0], 0) > sMajor) {
            return false;
        }

        if (parseIntOrDefault(arr[1], 0) < sMinor) {
            // 조건에 해당하지 않는 경우 무조건 설치
            LOG.info("-- return MINOR_VERSION..!!");
            return true;
        }

        return false;	//현재 버전이 최신버전
    }

    private static String getInstalledVersionName(Context context, String sPackage)
    {
        String strRetVal = null;
        try {
            strRetVal = context.getPackageManager().getPackageInfo(sPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning "" instead of null lets callers treat "not installed" and "lookup failed"
            // the same way as an empty version. A null versionName from the package itself is
            // still passed through.
            return "";
        } catch (Exception e) {
            return "";
        }
        LOG.debug("-- return() strRetVal : "+ strRetVal);
        return strRetVal;
    }

    private static int parseIntOrDefault(String input, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(input);
        } catch(Exception e) {

        }

        return value;
    }
}
