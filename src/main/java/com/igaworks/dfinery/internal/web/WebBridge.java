/*
 * Exposes native state and actions to the page in a WebView. Page script calls the methods marked
 * @JavascriptInterface, and they read device, agreement, spoofing, usage and notice-board data
 * through helper singletons and stores, returning plain strings, booleans or ints. Results that
 * take time are not returned. Instead they are delivered by running script that calls a function
 * name the page passed in, mostly posted to the WebView's thread. Native code seeds per-screen
 * values with setBypassType, setCampaignCode and setResultLauncher, which the page later reads or
 * depends on. Sharing stores the page's callback name in a field so that notifyCloseResult can
 * later report CLOSED or ERROR back to it.
 */
package com.igaworks.dfinery.internal.web;

import android.app.Activity;
import com.dalronia.openpasscore.OpenPass;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.telsarix.v3mobileplus.analytics.UserProperty;
import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.telsarix.v3mobileplus.utils.FavoriteApp;
import com.telsarix.notiboard.AzHandler;
import com.elnolio.az.network.vo.RecentMSGVO;
import core.NotiboardPrefs;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.igaworks.dfinery.internal.binding.BindingManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {
    /**
     * Used by every lookup and must be an Activity for getFavoriteAppInfo and terminateApp to
     * work.
     */
    public final Context context;
    /**
     * Target for every callback script, so callbacks run in whatever page this view holds at that
     * moment.
     */
    public final WebView webView;
    /**
     * Set natively and read or cleared by the page; the empty string means no value is pending.
     */
    public String bypassType = "";
    public String campaignCode = "";

    public WebBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @android.webkit.JavascriptInterface
    public void changeMainView(String param) {
        DeviceUtil.changeMainView(context, param);
    }

    @android.webkit.JavascriptInterface
    public boolean getOpenPassAgreementStatus() {
        OpenPass openPass = OpenPass.getInstance();
        return openPass.getAgreementStatus();
    }

    @android.webkit.JavascriptInterface
    public String getOpenPassCertHistory() {
        OpenPass openPass = OpenPass.getInstance();
        String certHistory = openPass.getCertHistory(5);

        return certHistory;
    }

    @android.webkit.JavascriptInterface
    public String getbyPass() {
        return bypassType;
    }

    public void setBypassType(String bypassType) {
        this.bypassType = bypassType;
    }

    @android.webkit.JavascriptInterface
    public void clearBypassType() {
        this.bypassType = "";
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    @android.webkit.JavascriptInterface
    public String getCampaignCode() {
        return this.campaignCode;
    }

    @android.webkit.JavascriptInterface
    public void clearCampaignCode() {
        this.campaignCode = "";
    }

    @android.webkit.JavascriptInterface
    public String getConnectedClientList() {
        StringBuilder str = new StringBuilder();
        // Each key is followed by a separator, so keys a and b give "a;b;", and an empty map gives
        // "".
        for (String client : (Set<String>) BindingManager.getInstance().getPrimaryMap().keySet()) {
            str.append(client);
            str.append(";");
        }
        return str.toString();
    }

    @android.webkit.JavascriptInterface
    public boolean isNotiAllowed() {
        // Inverts the helper, so the page gets true when notifications are allowed.
        return !DeviceUtil.isNotificationDisabled(context);
    }

    @android.webkit.JavascriptInterface
    public void requestToastMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @android.webkit.JavascriptInterface
    public boolean isPackageInstalled(String targetPackage) {
        return DeviceUtil.isPackageInstalled(context, targetPackage);
    }

    @android.webkit.JavascriptInterface
    public int getSpoofingShowType() {
        // Device type 1 selects alarmShowType (3); every other type selects defaultShowType (2).
        if (SpoofingManager.getInstance().getDeviceType(context)
                == 1) {
            return alarmShowType;
        } else {
            return defaultShowType;
        }
    }

    @android.webkit.JavascriptInterface
    public String getAdId() {
        return DeviceUtil.getAdId(context);
    }

    @android.webkit.JavascriptInterface
    public String getLanguage() {
        return DeviceUtil.getLanguage(context);
    }

    @android.webkit.JavascriptInterface
    public String getTelecomCode() {
        return DeviceUtil.getTelecomCode(context);
    }

    @android.webkit.JavascriptInterface
    public String getTelNumber() {
        return DeviceUtil.getTelNumber(context);
    }

    @android.webkit.JavascriptInterface
    public String getDeviceInfo() {
        // Joined with semicolons in the order OS version, telecom code, app version, so the page
        // splits on ';' to read three fields.
        String deviceInfo = DeviceUtil.getAndroidVersion() + ";"
                + DeviceUtil.getTelecomCode(context) + ";"
                + DeviceUtil.getAppVersion(context);
        return deviceInfo;
    }

    @android.webkit.JavascriptInterface
    public String getAndroidVersion() {
        return DeviceUtil.getAndroidVersion();
    }

    @android.webkit.JavascriptInterface
    public String getAppVersion() {
        return DeviceUtil.getAppVersion(context);
    }

    @android.webkit.JavascriptInterface
    public void sendEvent(String eventId) {
        Dfinery.getInstance().logEvent(eventId);
    }
    /**
     * Invalid JSON is swallowed, so the event is then not logged at all, not even without
     * properties.
     */
    @android.webkit.JavascriptInterface
    public void sendEvent(String eventId, String eventPropertyJson) {
        try {
            JSONObject eventProperty = new JSONObject(eventPropertyJson);
            Dfinery.getInstance().logEvent(eventId, eventProperty);
        } catch (JSONException e) {

        }
    }
    @android.webkit.JavascriptInterface
    public void sendUserProperty(String key, String value) {
        new UserProperty().setUserProfileValue(key, value);
    }

    @android.webkit.JavascriptInterface
    public void sendUserPropertyForArray(String key, String values) {
        new UserProperty().sendUserPropertyForArray(key, values);
    }

    //get string from SharedPreference
    @android.webkit.JavascriptInterface
    public String getAgreement(int agreementType) {

        PreferenceStore store = new PreferenceStore();

        // The page must pass the enum's position, not its name. The privacy entry is stored as a
        // boolean, and a stored false falls through to the final "N".
        if (AGREEMENT_TYPE.EulaPrivAgree.ordinal() == agreementType) {
            if (store.getBoolean(context,
                    "KEY_PRIVACY_AGREEMENT",
                    false)) {
                return "Y";
            }
        } else if (AGREEMENT_TYPE.NewsInfo.ordinal() == agreementType) {
            // These two are stored as strings and returned as is, with "N" when the key is absent.
            return store.getString(context,
                    "KEY_NEWSINFO_AGREEMENT",
                    "N");
        } else if (AGREEMENT_TYPE.EventAd.ordinal() == agreementType) {
            return store.getString(context,
                    "KEY_ADVERTISEMENT_AGREEMENT",
                    "N");
        }

        // Also the answer for any type number that matches none of the three enum entries.
        return "N";

    }

    //return format is "yyyymmdd" or ""
    @android.webkit.JavascriptInterface
    public String getEulaAgreeTime() {

        if (AgreementStorage.isAgreed(context)) {
            // The saved epoch millis are formatted in the device's default time zone as eight
            // digits, for example "20240105".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            long agreeTime = AgreementStorage.getAgreedTime(context);
            return sdf.format(new Date(agreeTime));
        } else {
            return "";
        }
    }

    @android.webkit.JavascriptInterface
    public void setAgreement(int agreementType, String newValue, String callback) {

        ArrayList<PushData> pushDataList = new ArrayList<>();

        // An unmatched type leaves the list empty, and the empty list is still handed to
        // sendPushAgreement.
        if (AGREEMENT_TYPE.EulaPrivAgree.ordinal() == agreementType) {
            pushDataList.add(new PushData(AGREEMENT_TYPE.EulaPrivAgree.name(),
                    newValue));
        } else if (AGREEMENT_TYPE.NewsInfo.ordinal() == agreementType) {
            pushDataList.add(new PushData(AGREEMENT_TYPE.NewsInfo.name(),
                    newValue));
        } else if (AGREEMENT_TYPE.EventAd.ordinal() == agreementType) {
            pushDataList.add(new PushData(AGREEMENT_TYPE.EventAd.name(),
                    newValue));
        }

        // The page gets 'true' or 'false' through the named callback, and onError calls nothing,
        // so on an error the page hears nothing back.
        new PushAgreementHandler().sendPushAgreement(context, pushDataList,
                new PushAgreementCallback() {
                    @Override
                    public void onSuccess() {
                        //call js function
                        webView.loadUrl("javascript:" + callback + "('true');");
                    }

                    @Override
                    public void onFailure() {
                        webView.loadUrl("javascript:" + callback + "('false');");
                    }

                    @Override
                    public void onError(String errMsg) {
                    }
                });
    }

    //notification and spoofing
    @android.webkit.JavascriptInterface
    public boolean isSpoofingSettingCompleted() {
        return SpoofingManager.getInstance().hasAllPermissions(context);
    }

    @android.webkit.JavascriptInterface
    public boolean isThreatAppEnable(Context context) {
        // Always checks with the bridge's own context; the parameter is not used.
        return SpoofingManager.getInstance().isThreatAppEnabled(this.context);
    }

    @android.webkit.JavascriptInterface
    public boolean isSpoofingEnabled() {
        return SpoofingManager.getInstance().isSpoofingEnabled(context);
    }

    @android.webkit.JavascriptInterface
    public boolean isPhishingAlarmEnabled() {
        return SpoofingManager.getInstance().isPhishingDetectionEnabled(context);
    }

    @android.webkit.JavascriptInterface
    public String getScreenSize() {
        return PackageUtil.getScreenSize(context);
    }

    @android.webkit.JavascriptInterface
    public boolean hasNotificationAccessPermission() {
        // Uses a fresh SpoofingManager instead of the shared instance used by the other checks.
        return new SpoofingManager().isNotificationListenerEnabled(context);
    }

    /**
     * Static, so a change is seen by every bridge; getSpoofingShowType picks between these two
     * values.
     */
    public static int defaultShowType = 2; //상세내용
    public static int alarmShowType = 3; //레이어 알람
    public String closeCallbackName = null;
    /**
     * Must be set before shareContents; while it is null every share ends in an ERROR callback.
     */
    public ActivityResultLauncher resultLauncher = null;
    /**
     * notifyCloseResult maps closedCode to 'CLOSED' and every other code, this one included, to
     * 'ERROR'.
     */
    public int errorCode = 1;
    public int closedCode = 2;

    public void setResultLauncher(ActivityResultLauncher resultLauncher) {
        this.resultLauncher = resultLauncher;
    }

    //클라이언트 공유하기 컨텐츠 선택창 노출하기
    @android.webkit.JavascriptInterface
    public void shareContents(int messageCode, String shareContent, String subject, String title, String callbackName) {
        // Saved before validation so that even a rejected request can report ERROR to the page.
        closeCallbackName = callbackName;
        // Empty content, or a missing launcher or context, ends here with an ERROR callback and no
        // chooser.
        if (context == null || resultLauncher == null || shareContent == null || shareContent.isEmpty()) {
            notifyCloseResult(errorCode);
            return;
        }
        if (subject == null) subject = "";
        if (title == null) title = "";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Only codes 1 (text) and 2 (image) open a chooser; any other code returns silently
        // without any callback.
        switch (messageCode) {
            case 1: //텍스트 공유하기
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                shareIntent.setType("text/plain");
                resultLauncher.launch(Intent.createChooser(shareIntent, title));
                break;
            case 2: //이미지 공유하기
                // Copied into an effectively final local because the anonymous Continuation below
                // captures it.
                String finalTitle = title;
                // Bridge methods run off the UI thread, so the Glide load is posted to the
                // WebView's thread. The chooser opens only when the Continuation is resumed with
                // the file Uri.
                webView.post(() -> loadImageForSharing(context, shareContent, new Continuation() {
                    @NonNull
                    @Override
                    public CoroutineContext getContext() {
                        return Dispatchers.getMain();
                    }
                    @Override
                    public void resumeWith(@NonNull Object o) {
                        // Expects the raw Uri that onBitmapReady passes to resumeWith, not a
                        // wrapped result.
                        Uri fileUri = (Uri) o;
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        shareIntent.setType("image/*");
                        // Lets the receiving app read the content Uri handed out by FileProvider.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        resultLauncher.launch(Intent.createChooser(shareIntent, finalTitle));
                    }
                }));
                break;
            default:
                break;
        }
    }
    public final void loadImageForSharing(Context context, String imageUrl, Continuation continuation) {
        try {
            // Loads the URL as a Bitmap into a target not tied to a view, so this code keeps no
            // view reference for the load.
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            onBitmapReady(resource, transition);
                        }

                        public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            try {
                                // Every image share writes this same cache file, so a new share
                                // replaces the previous image.
                                File file = new File(context.getCacheDir(), "shared_images.jpg");
                                FileOutputStream fos = new FileOutputStream(file);
                                // Quality 100 is the highest JPEG setting; the stream is flushed
                                // and closed before the Uri is built, so the receiver sees a
                                // complete file.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                // The authority must match a provider declared for the app, and
                                // the cache directory must be among its shared paths, or this call
                                // throws.
                                Uri imageUri = FileProvider.getUriForFile(context,
                                        "com.telsarix.v3mobileplus.reportfileprovider", file);
                                // An IOException while writing skips this call, so no chooser
                                // opens and no callback reaches the page.
                                continuation.resumeWith(imageUri);
                            } catch (IOException e) {
                                //공유 실패
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // 이미지 로드가 취소되거나 리셋될 때 호출됨
                        }
                    });
        } catch (Exception e) {
            // Covers only exceptions thrown while the request is set up; later load results arrive
            // through the target callbacks.
            notifyCloseResult(errorCode);
        }
    }

    //종료하기
    @android.webkit.JavascriptInterface
    public void terminateApp() {
        // With a non-Activity context the page's request is silently ignored.
        if(context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    public void notifyBackPressed() {
        // The page must define onBackPressedFromNative; the null callback discards its return
        // value.
        webView.evaluateJavascript("javascript:onBackPressedFromNative()", null);
    }

    public void notifyCloseResult(int resultCode) {
        // Without a callback name saved by shareContents, nothing is sent to the page.
        if (closeCallbackName != null) {
            if (resultCode == closedCode) {
                // Posted because the method may be called off the WebView's thread, and loadUrl
                // must run on it.
                webView.post(() -> webView.loadUrl("javascript:" + closeCallbackName + "('CLOSED');"));
            } else {
                webView.post(() -> webView.loadUrl("javascript:" + closeCallbackName + "('ERROR');"));
            }
        }
    }

    //favoriteApp 체크
    @android.webkit.JavascriptInterface
    public void getFavoriteAppInfo(String callbackName) {
        ((Activity) context).runOnUiThread(() -> sendFavoriteAppInfo(callbackName));
    }

    // 즐겨찾기 앱별 사용시간;마지막 사용시각을 JSON으로 만들어 콜백에 전달
    public final void sendFavoriteAppInfo(String callbackName) {
        try {
            // An empty stored string makes Gson return null, so a device with no saved list gets
            // the empty-string callback at the end.
            FavoriteApp favoriteApp = new Gson().fromJson(
                    new PreferenceStore().getString(context, "favorite_app", ""), FavoriteApp.class);
            if (favoriteApp != null) {
                if (SpoofingManager.getInstance().hasUsageStatsPermission(context)) {
                    Calendar calendar = Calendar.getInstance();
                    // The usage window starts three years back and ends now, so older yearly
                    // buckets are not counted.
                    calendar.add(Calendar.YEAR, -3);
                    Map<String, String> appUsageMap = new HashMap<>();
                    for (String packageName : favoriteApp.getAppList()) {
                        UsageStatsManager usageStatsManager =
                                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                        // One yearly bucket per year can match a package; each match overwrites
                        // the map entry, so the bucket returned last wins.
                        for (UsageStats stats : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                                calendar.getTimeInMillis(), System.currentTimeMillis())) {
                            if (stats.getPackageName().equals(packageName)) {
                                // From Android Q the visible time is used; earlier versions only
                                // offer time in the foreground.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // The value is "totalMillis;lastUsedMillis", for example
                                    // "5000;1700000000". A package with no bucket is left out of
                                    // the map.
                                    appUsageMap.put(packageName, stats.getTotalTimeVisible() + ";" + stats.getLastTimeUsed());
                                } else {
                                    appUsageMap.put(packageName, stats.getTotalTimeInForeground() + ";" + stats.getLastTimeUsed());
                                }
                            }
                        }
                    }
                    String json = new Gson().toJson(appUsageMap);
                    // The JSON is placed inside single quotes, so the page receives it as a string
                    // to parse.
                    webView.loadUrl("javascript:" + callbackName + "('" + json + "');");
                    return;
                }
                // Without usage access only installed favourites are listed, each with ";" meaning
                // both numbers are empty, as in {"com.x":";"}.
                Map<String, String> installedAppMap = new HashMap<>();
                for (String packageName : favoriteApp.getAppList()) {
                    if (DeviceUtil.isPackageInstalled(context, packageName)) {
                        installedAppMap.put(packageName, ";");
                    }
                }
                String json = new Gson().toJson(installedAppMap);
                webView.loadUrl("javascript:" + callbackName + "('" + json + "');");
                return;
            }
            webView.loadUrl("javascript:" + callbackName + "('');");
        } catch (Exception e) {
            // Any failure, including a malformed stored list, gives the page the same empty string
            // as having no favourites.
            webView.loadUrl("javascript:" + callbackName + "('');");
        }
    }

    //위협앱 개수
    @android.webkit.JavascriptInterface
    public int getThreatAppCnt() {
        // -1 means no count has been stored yet.
        return new PreferenceStore().getInt(context,
                "threat_app_cnt",
                -1);
    }

    //피싱 탐지 활성화 이후의 피싱알람 개수
    @android.webkit.JavascriptInterface
    public int getPhishingAlarmCnt() {
        SpoofingManager spoofingManager = SpoofingManager.getInstance();

        // -1 tells the page that detection is off, which differs from 0 alarms.
        if (!spoofingManager.isPhishingDetectionEnabled(context)) {
            return -1;
        }

        try {
            // Counts only alarm scans recorded after phishing detection was switched on. A lookup
            // failure reports 0.
            return new DataAccessFacade().getAlarmScansAfter(
                    new SpoofingManager().getPhishingDetectionEnabledTime(context)).size();
        } catch (Exception e) {
            return 0;
        }
    }

    //위변조앱 개수
    @android.webkit.JavascriptInterface
    public int getSpoofingAppCnt() {
        SpoofingManager spoofingManager = SpoofingManager.getInstance();

        // -1 means spoofing detection is off. Otherwise the total count of stored threat apps is
        // returned, and 0 if the lookup fails.
        if (!spoofingManager.isSpoofingEnabled(context)) {
            return -1;
        }

        try {
            return new DataAccessFacade().getAllThreatApps().size();
        } catch (Exception e) {
            return 0;
        }
    }

    //최신위변조데이터가 새로 등록되었는지 확인
    @android.webkit.JavascriptInterface
    public long getSpoofingRecent() {
        DataAccessFacade dataAccessFacade = new DataAccessFacade();
        // Fetches the latest record twice, once for the null check and once for the time.
        if (dataAccessFacade.getLatestSpoofingData() != null) {
            long spoofingLatestTime = dataAccessFacade.getLatestSpoofingData().getDetectTime();
            // Returns the detection time only when it is later than the time spoofing was enabled.
            // Older records, or none at all, give 0.
            if (spoofingLatestTime > SpoofingManager.getInstance().getSpoofingEnabledTime(context)) {
                return spoofingLatestTime;
            }
        }
        return 0;
    }

    //알림판 새 메시지 배지
    @android.webkit.JavascriptInterface
    public boolean getAlimjangNewBadge() {
        // A device that has unregistered never shows the badge, whatever the stored flag says.
        if (NotiboardPrefs.isUnregistered(context)) {
            // 알림판 해지 단말
            return false;
        }
        return NotiboardPrefs.hasNewBadge(context);
    }

    //알림판 새 메시지 개수: callbackAlimjangNewCount('n')
    @android.webkit.JavascriptInterface
    public void getAlimjangNewCount() {
        // runBlocking waits for the suspending call, so a separate thread keeps the bridge thread
        // free. The page function name is fixed here, not passed in by the page.
        new Thread(() -> {
            try {
                // The suspend call is driven through the continuation that runBlocking supplies,
                // and the result is cast back to an Integer.
                int newCount = (Integer) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> AzHandler.getInstance().getNotiCount(continuation));
                // Any failure is swallowed, so the page gets no callback and must not wait for
                // one.
                webView.post(() -> webView.loadUrl("javascript:callbackAlimjangNewCount('" + newCount + "');"));
            } catch (Exception e) {
            }
        }).start();
    }

    /**
     * Gson turns these field names into the JSON keys msgText, time and companyName that the page
     * reads.
     */
    public static class AlimjangMsgInfo {
        String msgText;
        String time;
        String companyName;

        public AlimjangMsgInfo(String messageText, String messageTime, String messageCompany) {
            this.msgText = messageText;
            this.time = messageTime;
            this.companyName = messageCompany;
        }
    }

    //알림판 최근 메시지: callbackAlimjangRecentMessage('[{msgText,time,companyName}]')
    @android.webkit.JavascriptInterface
    public void getAlimjangRecentMessage() {
        new Thread(() -> {
            try {
                // Blocks this worker thread until the coroutine returns the recent messages.
                ArrayList<RecentMSGVO> recentMessages = (ArrayList<RecentMSGVO>) BuildersKt.runBlocking(
                        EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> AzHandler.getInstance().getRecentMsgs(context, continuation));
                ArrayList<AlimjangMsgInfo> msgInfoList = new ArrayList<>();
                for (RecentMSGVO msgVO : recentMessages) {
                    msgInfoList.add(new AlimjangMsgInfo(msgVO.getMsgText(), msgVO.getMsgTime(), msgVO.getCompanyName()));
                }
                String msgInfoString = new Gson().toJson(msgInfoList);
                // Uses evaluateJavascript rather than loadUrl, again posted to the WebView's
                // thread. An exception before this line leaves the page without a callback.
                webView.post(() -> webView.evaluateJavascript("callbackAlimjangRecentMessage('" + msgInfoString + "');", null));
            } catch (Exception e) {
            }
        }).start();
    }

    //알림판 가입 상태: 0 가입, 1 해지, 2 다른 알림판, 3 미설치
    @android.webkit.JavascriptInterface
    public int getAlimjangRegister() {
        if (NotiboardPrefs.isInstalled(context)) {
            // Registered (0) or unregistered (1) applies only when the stored code equals the
            // constant; any other code returns 2.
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

}
