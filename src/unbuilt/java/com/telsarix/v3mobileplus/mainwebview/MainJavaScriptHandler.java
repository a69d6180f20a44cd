/*
 * Bridges JavaScript in the main WebView to native state: most calls answer synchronously from
 * preferences, device details and feature singletons. Two notice-board queries run as coroutines
 * through AsyncLauncher and return their results by calling JavaScript callback functions on the
 * same WebView. Shared per-instance state is bypassType, which native code sets and the page reads
 * or clears. The two static spoofing values decide what getSpoofingShowType reports for every
 * instance.
 */
package com.telsarix.v3mobileplus.mainwebview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.telsarix.notiboard.AzHandler;
import com.google.gson.Gson;
import com.elnolio.az.network.vo.RecentMSGVO;
import com.dalronia.openpasscore.OpenPass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineStart;

import o.CoroutineResultCallback;
import o.NumberFormatter;
import o.ConnectedClientRegistry;
import o.EulaPrefs;
import o.PrefStore;
import o.JobScope;
import o.OpenPassSettings;
import o.AsyncLauncher;
import o.OpenPassNotiChecker;
import o.ActiveUserChecker;
import o.DispatcherProvider;
import o.DeviceInfo;
import o.GlobalScopeHolder;
import o.NotiboardPrefs;
import o.SpoofingDatabase;

/**
 * Main WebView <-> JavaScript
 */
public class MainJavaScriptHandler {

    /**
     * Passed to every preference, device and notice-board lookup below.
     */
    @NonNull
    public final Context context;

    @NonNull
    public final WebView webView;

    /**
     * These are mutable statics, so changing either one alters what getSpoofingShowType returns
     * for every handler instance.
     */
    public static int spoofingDefaultType = 2;
    public static int spoofingBlockType = 3;

    /**
     * The page can read and clear this value, but only native code can set it. setBypassType has
     * no JavascriptInterface annotation, so the WebView does not expose it to scripts.
     */
    public String bypassType = "";

    /**
     * Body handed to AsyncLauncher.async; it passes the continuation straight to AzHandler, so the
     * count is delivered through that callback.
     */
    private static Object queryNewCount(JobScope $this$queryNewCount, CoroutineResultCallback continuation) {
        return (AzHandler.getInstance().getNewCount(continuation));
    }

    /**
     * This is not static because AzHandler needs the handler's context to fetch messages.
     */
    private Object queryRecentMessages(JobScope $this$queryRecentMessages, CoroutineResultCallback continuation) {
        return AzHandler.getInstance().getRecentMessages(context, continuation);
    }

    public MainJavaScriptHandler(@NonNull Context context, @NonNull WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void changeMainView(String type) {
        DeviceInfo.setMainView(context, type);
    }

    @JavascriptInterface
    public int getSpoofingAppCnt() {
        // Reads the count stored under threat_app_cnt and falls back to 0 when nothing is stored.
        PrefStore pref = new PrefStore();

        return pref.getInt(context, "threat_app_cnt", 0);
    }

    @JavascriptInterface
    public int getThreatAppCnt() {
        // Uses the same threat_app_cnt key and default as getSpoofingAppCnt.
        PrefStore pref = new PrefStore();

        return pref.getInt(context, "threat_app_cnt", 0);
    }

    @JavascriptInterface
    public boolean isSpoofingSettingCompleted() {
        return NumberFormatter.getInstance().isSettingCompleted(context);
    }

    @JavascriptInterface
    public boolean isSpoofingEnabled() {
        return NumberFormatter.getInstance().isEnabled(context);
    }

    @JavascriptInterface
    public boolean isOpenpassEnabled() {
        return OpenPassSettings.getInstance().isEnabled(context);
    }

    @JavascriptInterface
    public long getSpoofingRecent() {
        // Returns the latest record's time only when it is newer than the last check time;
        // otherwise it returns 0. For example, a record at 5000 with a last check at 4000 gives
        // 5000, and a last check at 6000 gives 0. Having no record also gives 0.
        SpoofingDatabase db = new SpoofingDatabase();
        if (db.getLatestSpoofingRecord() != null) {
            long lastScanTime = db.getLatestSpoofingRecord().getTime();
            if (lastScanTime > NumberFormatter.getInstance().getLastCheckTime(context))
                return lastScanTime;
        }
        return 0;
    }

    @JavascriptInterface
    public boolean getOpenpassNotiStatus() {
        OpenPassNotiChecker openPassNotiChecker = new OpenPassNotiChecker();
        return openPassNotiChecker.getStatus(context);
    }

    @JavascriptInterface
    public boolean getAlimjangNewBadge() {
        // The result is true only when the device is still registered and a new badge flag is set.
        // An unregistered device reports false even if a badge is pending.
        if (NotiboardPrefs.isUnregistered(context)) {
            // 알림판 해지 단말
            return false;
        } else if (NotiboardPrefs.hasNewBadge(context)) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void getAlimjangNewCount() {
        // Returns to JavaScript at once. The count arrives later through callbackAlimjangNewCount,
        // wrapped in quotes so the page receives it as a string.
        AsyncLauncher.async(GlobalScopeHolder.INSTANCE, DispatcherProvider.getDispatcher(), CoroutineStart.DEFAULT, (scope, continuation) -> queryNewCount(scope, continuation)).await(new CoroutineResultCallback() {
            @Override
            public void resumeWith(@NonNull Object o) {
                // The coroutine result is expected to be an Integer; any other type would make
                // this cast throw.
                int newCount = (int) o;
                webView.loadUrl("javascript:callbackAlimjangNewCount('" + newCount + "');");
            }

            @Override
            @NonNull
            public CoroutineContext getContext() {
                return DispatcherProvider.getDispatcher();
            }
        });

    }

    /**
     * Keep stops shrinking from renaming these fields, because Gson builds the JSON keys msgText,
     * time and companyName from the field names.
     */
    @Keep
    public class AlimjangMsgInfo {

        String msgText;

        String time;

        String companyName;

        public AlimjangMsgInfo(String messageText, String messageTime, String messageCompany) {
            this.msgText = messageText;
            this.time = messageTime;
            this.companyName = messageCompany;
        }
    }

    @JavascriptInterface
    public void getAlimjangRecentMessage() {
        try {
            // Works like getAlimjangNewCount, but converts each received message into an
            // AlimjangMsgInfo and sends the list as a JSON array.
            AsyncLauncher.async(GlobalScopeHolder.INSTANCE, DispatcherProvider.getDispatcher(), CoroutineStart.DEFAULT, (scope, continuation) -> queryRecentMessages(scope, continuation)).await(new CoroutineResultCallback() {
                @Override
                public void resumeWith(@NonNull Object o) {
                    ArrayList<RecentMSGVO> recentMessages = (ArrayList<RecentMSGVO>) o;

                    ArrayList<AlimjangMsgInfo> msgInfoList = new ArrayList<AlimjangMsgInfo>();

                    // An empty message list still triggers the callback, with the string [].
                    for (RecentMSGVO msgVO : recentMessages) {
                        AlimjangMsgInfo msgInfo = new AlimjangMsgInfo(msgVO.getMsgText(), msgVO.getMsgTime(), msgVO.getCompanyName());
                        msgInfoList.add(msgInfo);
                    }
                    Gson gson = new Gson();
                    final String msgInfoString = gson.toJson(msgInfoList);
                    // The JSON text is placed inside single quotes in the script, so the page's
                    // callback receives it as a string argument.
                    webView.evaluateJavascript("callbackAlimjangRecentMessage('" + msgInfoString + "');", null);
                }

                @Override
                @NonNull
                public CoroutineContext getContext() {
                    return DispatcherProvider.getDispatcher();
                }
            });

        } catch (Exception e) {

        }
    }

    @Deprecated
    @JavascriptInterface
    public int isNotiboardUsing() {

        if (NotiboardPrefs.isInstalled(context)) {
            String az_code = NotiboardPrefs.getAzCode(context);
            // The stored code is compared as text against the literal 100000000 and decides
            // between code 2 and the registration check.
            if (az_code.contentEquals("100000000")) {
                if (NotiboardPrefs.isUnregistered(context)) {
                    // 알림판 해지단말
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 2;
            }
        } else {
            // 알림판 미설치
            return 3;
        }
    }

    @JavascriptInterface
    public int getAlimjangRegister() {

        // Returns 3 when not installed, 2 when installed with a different code, 1 when the code
        // matches but the device is unregistered, and 0 when the code matches and the device is
        // registered.
        if (NotiboardPrefs.isInstalled(context)) {
            String az_code = NotiboardPrefs.getAzCode(context);
            if (az_code.contentEquals("100000000")) {
                if (NotiboardPrefs.isUnregistered(context)) {
                    // 알림판 해지단말
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 2;
            }
        } else {
            // 알림판 미설치
            return 3;
        }
    }

    @JavascriptInterface
    public int getSpoofingShowType() {
        int type = NumberFormatter.getInstance().getShowType(context);

        // A stored show type of 1 maps to spoofingBlockType, which is 3 unless changed. Any other
        // value maps to spoofingDefaultType, which is 2 unless changed.
        if (type == 1) {
            return spoofingBlockType;
        } else {
            return spoofingDefaultType;
        }
    }

    @JavascriptInterface
    public boolean getOpenPassAgreementStatus() {
        OpenPass openPass = OpenPass.getInstance();
        return openPass.getAgreementStatus();
    }

    @JavascriptInterface
    public String getOpenPassCertHistory() {
        OpenPass openPass = OpenPass.getInstance();
        // Asks the singleton for its certificate history with an argument of 5 and hands back the
        // string unchanged.
        String certHistory = openPass.getCertHistory(5);

        return certHistory;
    }

    @JavascriptInterface
    public String getbyPass() {
        return bypassType;
    }

    public void setBypassType(String bypassType) {
        this.bypassType = bypassType;
    }

    @JavascriptInterface
    public void clearBypassType() {
        this.bypassType = "";
    }

    /**
     * 광고 ID 전달
     *
     * @return ad id
     */
    @JavascriptInterface
    public String getAdId() {
        return DeviceInfo.getAdId(context);
    }


    /**
     * Android OS version
     */
    @JavascriptInterface
    public String getAndroidVersion() {
        return DeviceInfo.getAndroidVersion();
    }


    /**
     * 통신사코드
     */
    @JavascriptInterface
    public String getTelecomCode() {
        return DeviceInfo.getTelecomCode(context);
    }


    /**
     * 전화번호 전달
     *
     * @return telephone number
     */
    @JavascriptInterface
    public String getTelNumber() {
        return DeviceInfo.getTelNumber(context);
    }

    @JavascriptInterface
    public String getLanguage() {
        return DeviceInfo.getLanguage(context);
    }

    /**
     * 앱 버전 전달
     */
    @JavascriptInterface
    public String getAppVersion() {
        return DeviceInfo.getAppVersion(context);
    }

    /**
     * 최근 EULA Agree 날짜 전달
     */
    @JavascriptInterface
    public String getEulaAgreeTime() {
        // When no agreement is recorded the result is an empty string instead of a date.
        if (EulaPrefs.isAgreed(context)) {
            String dateStr = "yyyyMMdd";
            // The pattern gives an eight-digit year, month and day string. SimpleDateFormat uses
            // the device's default time zone, so the calendar day depends on that zone.
            SimpleDateFormat sdf = new SimpleDateFormat(dateStr, Locale.KOREA);

            long agree = EulaPrefs.getAgreeTime(context);
            return sdf.format(new Date(agree));

        } else {

            return "";
        }
    }

    /**
     * 앱 설치 여부
     */
    @JavascriptInterface
    public boolean isPackageInstalled(String packageName) {
        return DeviceInfo.isPackageInstalled(context, packageName);
    }

    @JavascriptInterface
    public boolean isNotiAllowed() {
        // Negates the blocked flag so the page receives true when notifications are allowed.
        return !DeviceInfo.isNotiBlocked(context);
    }

    @JavascriptInterface
    public String getConnectedClientList() {
        // Each client key is followed by a semicolon: keys a and b give "a;b;", and no clients
        // give an empty string. Key order follows the map's key iteration.
        StringBuilder clients = new StringBuilder();
        for (String key : ConnectedClientRegistry.getInstance().getClients().keySet()) {
            clients.append(key + ";");
        }
        return clients.toString();
    }

    @JavascriptInterface
    public void syncAdId() {
        AzHandler.getInstance().syncAdId();
    }

    @JavascriptInterface
    public boolean isBetterActiveUser() {
        ActiveUserChecker activeUserChecker = new ActiveUserChecker();
        return activeUserChecker.isBetterActiveUser(context);
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        // Joins the same values returned by getAndroidVersion, getTelecomCode and getAppVersion,
        // with no separator after the last value.
        return DeviceInfo.getAndroidVersion() + ";" + DeviceInfo.getTelecomCode(context) + ";" + DeviceInfo.getAppVersion(context); // android version;telecom code;app version
    }

}
