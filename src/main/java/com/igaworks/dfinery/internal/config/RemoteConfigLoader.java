/*
 * Pulls remote control settings from a server, or takes them from a launch Bundle, and writes each
 * value into the MplConfig singleton. fetchConfig drives the network path: it blocks overlapping
 * runs with the shared fetchInProgress flag and fetches JSON on an AsyncTask background thread
 * with up to ten tries. Back on the UI thread it hands the text to applyJsonConfig, then runs
 * handleVersionChange and sets up reporting. applyJsonConfig and handleVersionChange share
 * sPreNoticeRevision, so the JSON must be applied before the version check for a new notice
 * revision to be detected, and an empty response falls back to LocalConfig defaults.
 */
package com.igaworks.dfinery.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.telsarix.v3mobileplus.bigbrother.InsightPortalConfig;
import com.telsarix.v3mobileplus.bigbrother.Report;
import com.telsarix.v3mobileplus.bigbrother.ReportConfig;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 서버에서 제어 정보를 조회하여 저장
 */
public abstract class RemoteConfigLoader {

    /**
     * Tag passed with every error this class logs through Logger2.
     */
    public static final String logTag = "a";

    /**
     * True while a fetch is queued or running and reset to false when it ends; it is public and
     * mutable, so any caller can also clear it.
     */
    public static AtomicBoolean fetchInProgress = new AtomicBoolean(false);

    /**
     * Notice revision read from MplConfig just before applyJsonConfig writes the server's value;
     * handleVersionChange consumes it once and resets it to null.
     */
    private static Integer sPreNoticeRevision = null;

    /**
     * Returns the shared flag instance itself, so setting it through the result changes
     * fetchInProgress directly.
     */
    public static AtomicBoolean getFetchInProgress() {
        return fetchInProgress;
    }

    /**
     * 업데이트 정보 확인
     */
    public static void checkVersion(Context context) {
        // Delegates entirely to handleVersionChange; call it after applyConfig so the saved
        // pre-revision is in place.
        handleVersionChange(context);
    }

    /**
     * 서버 제어 정보를 Json포멧으로 수신하여 파싱
     */
    public static void applyConfig(Context context, String jsonStr) {
        // Delegates to applyJsonConfig, which does nothing for a null context or null or empty
        // text.
        applyJsonConfig(context, jsonStr);
    }

    /**
     * 이전 공지사항 버전보다 새 버전이 클 경우<br>
     * 새로운 공지사항이 있다는 것을 전달
     */
    public static void handleVersionChange(Context context) {
        // The baseline is the revision applyJsonConfig saved before storing the server value; if
        // none was saved, the stored revision is compared with itself and no new notice is
        // flagged. Example: stored 3, server sends 5, so the baseline is 3, the new read gives 5,
        // and 3 < 5 marks the notice as new.
        int nPreNoticeRevision = sPreNoticeRevision != null ? sPreNoticeRevision : MplConfig.getInstance().getNoticeRevision(context, 0);
        // Cleared so a later call without a fresh applyJsonConfig compares the stored value with
        // itself.
        sPreNoticeRevision = null;
        int nNewNoticeRevision = MplConfig.getInstance().getNoticeRevision(context, 0);
        if (nPreNoticeRevision < nNewNoticeRevision) {
            // Stores the new revision and raises the unread flag; isCnsEnabled then picks which
            // main screen receives the icon or badge refresh request.
            MplConfig.getInstance().updateNoticeRevision(context, nNewNoticeRevision);
            //공지사항에 새로운 글이 있다는 뷰 표시
            MplConfig.getInstance().setNoticeNew(context, true);
            if (isCnsEnabled(context)) {
                MainActivity.requestMenuIconUpdate();
            } else {
                SAMainActivity.requestBadgeUpdate();
            }
        }

        // 서버 응답 처리 시간 저장
        MplConfig.getInstance().setMplConfigLastReqTime(context, System.currentTimeMillis());
    }

    /**
     * 상태 정보를 전송할 url
     */
    public static String getStatusUrl() {
        // Fixed endpoint used as the reporting site in the ReportConfig built after a successful
        // fetch.
        return "http://insight.example/status";
    }

    /**
     * 값을 정수형으로 반환(제어정보 수신)
     */
    public static int getJsonInt(JSONObject jsonObject, String key) {
        // JSONObject.getInt throws when the key is missing or the value cannot be read as a
        // number; both cases return 0, so a real 0 cannot be told apart from an absent key.
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 값을 정수형으로 반환(서비스에서 수신)
     */
    public static int getBundleInt(Bundle b, String key) {
        // Bundle.getInt already returns 0 for a missing key; the catch covers failures such as a
        // null bundle.
        try {
            return b.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 값을 문자열로 반환(제어정보 수신)
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        // A missing key makes getString throw, so callers receive an empty string instead of an
        // exception.
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 값을 문자열로 반환(서비스에서 수신)
     */
    public static String getBundleString(Bundle b, String key) {
        // Unlike getJsonString, a missing key yields null here, because Bundle.getString returns
        // null rather than throwing; "" results only from an exception such as a null bundle, so
        // callers must handle both.
        try {
            return b.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * CNS를 사용하는지 여부를 확인
     *
     * @return false-cns사용안함, true-cns사용함.
     */
    public static boolean isCnsEnabled(Context context) {
        // Reads the value stored by setWebviewMainEnabled, not the cns_enable value.
        String strCnsSave = MplConfig.getInstance().getWebviewMainEnabled(context);
        // Only the exact string "N" means disabled; null, "", "n" or any other value returns true.
        if (strCnsSave != null) {
            return !strCnsSave.contentEquals("N");
        } else {
            return true;
        }
    }

    /**
     * 서버에서 제어기능 정보를 조회하여 설정
     */
    public static void fetchConfig(final Context context) {

        // compareAndSet lets exactly one caller start a fetch; a call made while the flag is true
        // does nothing and returns at once, without loading defaults.
        if(fetchInProgress.compareAndSet(false, true)) {
            try {

                // doInBackground runs off the main thread and does only network I/O; all MplConfig
                // writes happen in onPostExecute on the UI thread.
                AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    public String doInBackground(Void... voids) {
                        // Counts failed attempts; at most ten requests are made, and a success
                        // forces the count to 10 to leave the loop.
                        int nTryCount = 0;
                        // Outlives the loop; since a success ends it, the builder holds at most
                        // one response body.
                        StringBuilder builder = new StringBuilder();
                        byte[] byArrBuf = null;
                        InputStream inputStream = null;
                        HttpURLConnection httpURLConnection = null;
                        URL url = null;

                        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The query carries the two stored agreement versions and the device's
                        // ANDROID_ID.
                        String strUrl = "/config/" + "?alimAgreeVer=" + MplConfig.getInstance().getAlimAgreeConfigVersion(context) + "&alimDisAgreeVer=" + MplConfig.getInstance().getAlimAgreeVersion(context) + "&aid=" + aid;

                        while (nTryCount < 10) {
                            try {
                                // The server base is read again on every attempt rather than once
                                // before the loop.
                                url = new URL(RemoteUtil.INSTANCE.getServerUrl() + strUrl);

                                httpURLConnection = (HttpURLConnection) url.openConnection();
                                // A 5-second connect timeout but a 180-second read timeout, so one
                                // stalled read can hold this background thread for up to three
                                // minutes per try.
                                httpURLConnection.setConnectTimeout(5000);
                                httpURLConnection.setReadTimeout(180000);
                                httpURLConnection.setRequestMethod("POST");
                                httpURLConnection.setRequestProperty("Cache-Control", "no-cache"); // cache를 없애기 위함
                                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                                httpURLConnection.setRequestProperty("Accept", "application/json");
                                httpURLConnection.setDoOutput(true);
                                httpURLConnection.setDoInput(true);

                                // Only HTTP 200 is accepted; any other status counts as a failed
                                // try, is reported with code 10001 and that status, and the next
                                // try starts at once with no delay.
                                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    inputStream = httpURLConnection.getInputStream();

                                    byArrBuf = new byte[1024];
                                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                                    int nReadBytes;
                                    // Copies the body in 1024-byte chunks until read returns -1 at
                                    // end of stream.
                                    while (true) {
                                        nReadBytes = inputStream.read(byArrBuf, 0, 1024);
                                        if (-1 == nReadBytes) {
                                            break;
                                        }
                                        byteStream.write(byArrBuf, 0, nReadBytes);
                                    }
                                    // Decodes with the platform default charset, not one taken
                                    // from the response headers.
                                    builder.append(new String(byteStream.toByteArray(), Charset.defaultCharset()));

                                    // Forcing the counter to 10 ends the while loop after this
                                    // pass.
                                    nTryCount = 10;  //성공하였으므로 더이상 시도 안함.

                                    inputStream.close();
                                    inputStream = null;
                                } else {
                                    nTryCount++;
                                    new TelsarixEngineReporter().sendReport(context, 10001, httpURLConnection.getResponseCode(), "");
                                }
                            } catch (Exception e) {
                                // An exception counts as a try and is reported with -1 and its
                                // message; retries stop early only when SAMainActivity.isAlive and
                                // MainActivity.isForeground are both false.
                                nTryCount++;
                                new TelsarixEngineReporter().sendReport(context, 10001, -1, e.getMessage());
                                // 화면이 모두 떠 있지 않으면 재시도 중단
                                if (!SAMainActivity.isAlive.get()) {
                                    if (!MainActivity.isForeground.get()) {
                                        break;
                                    }
                                }
                            } finally {
                                // Closes a stream left open when reading threw; after a normal
                                // read it is already null.
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        // ignore
                                    }
                                }
                            }
                        }
                        // An empty string means every try failed, which onPostExecute treats as
                        // the cue to load defaults.
                        return builder.toString();
                    }

                    @Override
                    public void onPostExecute(String strConfig) {
                        // applyConfig must run before checkVersion because it saves
                        // sPreNoticeRevision, the baseline the version check compares against.
                        if (strConfig != null && !strConfig.contentEquals("")) {
                            //제어 설정 정보 저장
                            applyConfig(context, strConfig);
                            //버전 변경을 알림
                            checkVersion(context);

                            InsightPortalConfig insightPortalConfig = new InsightPortalConfig.Builder().
                                    insightVersion("2.0").
                                    productCode("8c").
                                    site(getStatusUrl()).
                                    build();

                            // Reporting stays disabled unless the insightportal_enable value just
                            // stored is exactly "Y".
                            ReportConfig reportConfig = new ReportConfig.Builder().
                                    reportTarget(4).
                                    insightPortalConfig(insightPortalConfig).
                                    disabled(!MplConfig.getInstance().getInsightportalEnable(context).equals("Y")).
                                    build();

                            // Report.with receives a freshly built configuration after every
                            // successful fetch.
                            Report.with(reportConfig);

                        } else {
                            //기본값 사용
                            LocalConfig.getInstance().loadDefaults(context);
                        }
                        // Clearing the flag here is what lets the next fetchConfig run; it is
                        // reached on both the success and the fallback branch.
                        getFetchInProgress().set(false);
                    }
                };

                asyncTask.execute();

            } catch (Exception e) {
                // Reached only if creating or starting the task throws; defaults are loaded and
                // the flag is cleared so later calls are not locked out.
                Logger2.error(logTag, e);
                //실패한 경우 기본값 사용
                LocalConfig.getInstance().loadDefaults(context);
                fetchInProgress.set(false);
            }

            return;
        }

    }

    /**
     * 앱 시작 인텐트의 번들로부터 제어정보 획득
     */
    public static void applyBundleConfig(Context context, Bundle bundle) {
        // One try block covers every key, so the first exception stops all later keys from being
        // written while earlier ones stay stored.
        try {
            //안랩 CNS 사용 여부 (Y:사용, N:사용 안함)
            String strCnsSave;

            strCnsSave = getBundleString(bundle, "cns_enable");
            // getBundleString gives null for a missing key, so a null or empty value leaves the
            // stored cns setting untouched.
            if (strCnsSave != null && !strCnsSave.contentEquals("")) {
                MplConfig.getInstance().setCnsEnable(context, strCnsSave);
                // isCnsEnabled reads the webview_main_enabled value already stored, before this
                // bundle's own value for that key is written further down.
                if (!isCnsEnabled(context)) {
                    // Banner visibility gets 0 when cns_enable is exactly "Y" and -1 otherwise,
                    // followed by an adapter refresh.
                    if (strCnsSave.equals("Y")) {
                        SAMainActivity.requestBannerVisibility(0);
                    } else {
                        SAMainActivity.requestBannerVisibility(-1);
                    }
                    SAMainActivity.requestAdapterRefresh();
                }
            }

            //보안 기능 사용 가능 여부
            MplConfig.getInstance().setFunctionStart(context, getBundleString(bundle, "function_start"));
            //보안 기능 사용 불가 여부
            MplConfig.getInstance().setFunctionStop(context, getBundleString(bundle, "function_stop"));

            // GA 샘플링 비율
            MplConfig.getInstance().setGaSampleRate(context, getBundleInt(bundle, "ga_sample_rate"));

            //라이선스 기능 동작 가능 여부
            MplConfig.getInstance().setLicenseError(context, getBundleString(bundle, "license_error"));
            //프로필 기능 동작 가능 여부
            MplConfig.getInstance().setProfileError(context, getBundleString(bundle, "profile_error"));

            //공지사항 버전
            MplConfig.getInstance().updateNoticeRevision(context, getBundleInt(bundle, "notice_revision"));

            //웹 설정 버전
            MplConfig.getInstance().setWebConfigVersion(context, getBundleInt(bundle, "webConfigVersion"));

            //GCM 사용여부
            MplConfig.getInstance().setGcmExist(context, getBundleString(bundle, "gcmExist"));

            //단말정보수집을 위한 웹뷰로딩 활성화 여부
            String buf = getBundleString(bundle, "webview_main_enabled");
            // Stored even when null, unlike cns_enable; every later string key is written the same
            // unguarded way.
            MplConfig.getInstance().setWebviewMainEnabled(context, buf);

            //오픈_패스 기능 활성화 여부
            buf = getBundleString(bundle, "openpass_enabled");
            MplConfig.getInstance().setOpenpassEnabled(context, buf);

            //보안 관리 기능 사용 불가안내 Noti
            buf = getBundleString(bundle, "closeAppConfig");
            MplConfig.getInstance().setCloseAppConfig(context, buf);

            //FDS 정보 안내
            buf = getBundleString(bundle, "alimAgreeConfig");
            MplConfig.getInstance().setAlimAgreeConfig(context, buf);

            buf = getBundleString(bundle, "alimDisagreeConfig");
            MplConfig.getInstance().setAlimDisagreeConfig(context, buf);

            buf = getBundleString(bundle, "spoofing_noti");
            MplConfig.getInstance().setSpoofingNoti(context, buf);

            buf = getBundleString(bundle, "app_patch_download_url");
            MplConfig.getInstance().setAppPatchDownloadUrl(context, buf);

            buf = getBundleString(bundle, "cloud_scan");
            MplConfig.getInstance().setCloudScan(context, buf);

            buf = getBundleString(bundle, "remote_exclusion_package");
            MplConfig.getInstance().setRemoteExclusionPackage(context, buf);

            buf = getBundleString(bundle, "av_cloud_scan");
            // This number arrives as text and is parsed here; an absent or non-numeric value
            // throws NumberFormatException, which the outer catch logs while every later key is
            // skipped.
            MplConfig.getInstance().setAvCloudScan(context, Integer.parseInt(buf));

            buf = getBundleString(bundle, "behavior_detect_period");
            MplConfig.getInstance().setBehaviorDetectPeriod(context, Integer.parseInt(buf));

            //알림 감지 필터 적용
            buf = getBundleString(bundle, "notification_scan_package_filter");
            MplConfig.getInstance().setNotificationScanPackageFilter(context, buf);

            //악성 앱 스캔후 스토어에서 삭제된 앱을 재스캔하는 기능
            buf = getBundleString(bundle, "store_info_scan");
            MplConfig.getInstance().setStoreInfoScan(context, buf);

            //인증 모드(엔진 버전)로 스캔옵션 결정
            int authmode = Integer.parseInt(getBundleString(bundle, "auth_mode"));
            // The scan manager is told about the auth mode before MplConfig stores it, the same
            // order the JSON path keeps.
            AntivirusScanManager.getInstance().markEngineChanged(context, authmode);
            MplConfig.getInstance().setAuthMode(context, authmode);

            buf = getBundleString(bundle, "recursive_scan");
            MplConfig.getInstance().setRecursiveScan(context, buf);

            buf = getBundleString(bundle, "multi_dex_scan");
            MplConfig.getInstance().setMultiDexScan(context, buf);

            //버전정보 수집 주기
            MplConfig.getInstance().setVersionCachePeriod(context, getBundleInt(bundle, "version_cache_period"));

            //insightportal enable
            buf = getBundleString(bundle, "insightportal_enable");
            MplConfig.getInstance().setInsightportalEnable(context, buf);

            //패치 관련 알람 요약 설정
            buf = getBundleString(bundle, "patch_alarm_summary");
            MplConfig.getInstance().setPatchAlarmSummary(context, buf);

            //선내장 앱 원격 필터
            buf = getBundleString(bundle, "real_time_remote_list");
            MplConfig.getInstance().setRealTimeRemoteList(context, buf);

            //필수 앱 설치 확인
            buf = getBundleString(bundle, "essentialApp");
            MplConfig.getInstance().setEssentialApp(context, buf);

            //초기 설치 시간 조회
            buf = getBundleString(bundle, "initialtimeApp");
            MplConfig.getInstance().setInitialtimeApp(context, buf);

        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    /**
     * Json 포멧으로 된 제어 정보를 파싱(서버에서 수신)
     */
    public static void applyJsonConfig(Context context, String jsonStr) {
        // Returns without writing anything for a null context or null or empty text; malformed
        // JSON throws in the constructor and is only logged.
        if (context == null || jsonStr == null || jsonStr.equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            //안랩 CNS 사용 유무
            String strCnsSave;

            // Unlike the Bundle path, cns_enable is stored unconditionally here and no banner
            // refresh is requested; a missing key stores "".
            strCnsSave = getJsonString(jsonObject, "cns_enable");
            MplConfig.getInstance().setCnsEnable(context, strCnsSave);

            //보안 기능 사용 가능 여부
            MplConfig.getInstance().setFunctionStart(context, getJsonString(jsonObject, "function_start"));

            //보안 기능 사용 불가 여부
            MplConfig.getInstance().setFunctionStop(context, getJsonString(jsonObject, "function_stop"));

            // GA 샘플링 비율
            MplConfig.getInstance().setGaSampleRate(context, getJsonInt(jsonObject, "ga_sample_rate"));

            //라이선스 기능 동작 가능 여부
            MplConfig.getInstance().setLicenseError(context, getJsonString(jsonObject, "license_error"));

            // 프로파일 기능 동작 가능 여부
            MplConfig.getInstance().setProfileError(context, getJsonString(jsonObject, "profile_error"));

            // 공지사항
            sPreNoticeRevision = MplConfig.getInstance().getNoticeRevision(context, 0);
            // The revision captured on the line above, before this write, is what
            // handleVersionChange later compares with the server value.
            MplConfig.getInstance().updateNoticeRevision(context, getJsonInt(jsonObject, "notice_revision"));

            // 웹 설정 버전
            MplConfig.getInstance().setWebConfigVersion(context, getJsonInt(jsonObject, "webConfigVersion"));

            // GCM 사용 여부
            MplConfig.getInstance().setGcmExist(context, getJsonString(jsonObject, "gcmExist"));

            //단말정보수집을 위한 웹뷰로딩 활성화 여부
            MplConfig.getInstance().setWebviewMainEnabled(context, getJsonString(jsonObject, "webview_main_enabled"));

            // 오픈패스 기능 활성화 여부
            String strOpenpassEnabled = getJsonString(jsonObject, "openpass_enabled");
            if (strOpenpassEnabled != null) {
                MplConfig.getInstance().setOpenpassEnabled(context, strOpenpassEnabled);
            }

            // 보안 관리 기능 사용 불가 안내 Noti
            MplConfig.getInstance().setCloseAppConfig(context, getJsonString(jsonObject, "closeAppConfig"));

            //FDS 정보 안내
            MplConfig.getInstance().setAlimAgreeConfig(context, getJsonString(jsonObject, "alimAgreeConfig"));
            MplConfig.getInstance().setAlimDisagreeConfig(context, getJsonString(jsonObject, "alimDisagreeConfig"));

            MplConfig.getInstance().setSpoofingNoti(context, getJsonString(jsonObject, "spoofing_noti"));

            MplConfig.getInstance().setInternationalNoti(context, getJsonString(jsonObject, "international_noti"));
            MplConfig.getInstance().setFdsConfigSetting(context, getJsonString(jsonObject, "fds_config_setting"));
            MplConfig.getInstance().setThreatInfoPeriod(context, getJsonInt(jsonObject, "threat_info_period"));

            //앱 패치 다운로드 URL
            MplConfig.getInstance().setAppPatchDownloadUrl(context, getJsonString(jsonObject, "app_patch_download_url"));

            MplConfig.getInstance().setCloudScan(context, getJsonString(jsonObject, "cloud_scan"));
            MplConfig.getInstance().setRemoteExclusionPackage(context, getJsonString(jsonObject, "remote_exclusion_package"));

            //악성 앱 클라우드 스캔 방식
            MplConfig.getInstance().setAvCloudScan(context, Integer.parseInt(getJsonString(jsonObject, "av_cloud_scan")));
            // Unlike the Bundle path, behavior_detect_period is read with getJsonInt, so a missing
            // key stores 0 instead of throwing.
            MplConfig.getInstance().setBehaviorDetectPeriod(context, getJsonInt(jsonObject, "behavior_detect_period"));

            //알림 감지 필터 적용
            MplConfig.getInstance().setNotificationScanPackageFilter(context, getJsonString(jsonObject, "notification_scan_package_filter"));

            //악성 앱 스캔후 스토어에서 삭제된 앱을 재스캔하는 기능
            MplConfig.getInstance().setStoreInfoScan(context, getJsonString(jsonObject, "store_info_scan"));

            //인증 모드(엔진 버전)로 스캔옵션 결정
            int authmode = Integer.parseInt(getJsonString(jsonObject, "auth_mode"));
            // Same order as the Bundle path: the scan manager hears the mode before MplConfig
            // stores it.
            AntivirusScanManager.getInstance().markEngineChanged(context, authmode);
            MplConfig.getInstance().setAuthMode(context, authmode);

            MplConfig.getInstance().setRecursiveScan(context, getJsonString(jsonObject, "recursive_scan"));

            MplConfig.getInstance().setMultiDexScan(context, getJsonString(jsonObject, "multi_dex_scan"));

            //버전정보 수집 주기
            MplConfig.getInstance().setVersionCachePeriod(context, getJsonInt(jsonObject, "version_cache_period"));

            //insightportal enable
            MplConfig.getInstance().setInsightportalEnable(context, getJsonString(jsonObject, "insightportal_enable"));

            //패치 관련 알람 요약 설정
            MplConfig.getInstance().setPatchAlarmSummary(context, getJsonString(jsonObject, "patch_alarm_summary"));

            //선내장 앱 원격 필터
            MplConfig.getInstance().setRealTimeRemoteList(context, getJsonString(jsonObject, "real_time_remote_list"));

            //필수 앱 설치 확인
            MplConfig.getInstance().setEssentialApp(context, getJsonString(jsonObject, "essentialApp"));

            //초기 설치 시간 check
            MplConfig.getInstance().setInitialtimeApp(context, getJsonString(jsonObject, "initialtimeApp"));

            //마이그레이션 처리를 위한 flag처리
            if (!MplConfig.getInstance().isMplConfigStorageMigrated(context)) {
                // Reached only when every earlier key was applied without an exception, since any
                // throw jumps straight to the catch.
                MplConfig.getInstance().setMplConfigStorageMigrated(context, true); // flag 설정
            }
        } catch (Exception e) {
            // A failure is only logged; keys written before it remain, and onPostExecute still
            // goes on to checkVersion.
            Logger2.error(logTag, e);
        }
    }
}
