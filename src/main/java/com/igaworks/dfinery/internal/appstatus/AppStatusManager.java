/*
 * Handles status requests that arrive as a JSON parameter string and keeps bound sessions in step
 * with their server. handleAction routes each request: either a periodic sync, or a request that
 * is parsed, has its license key decrypted and, unless its code starts with "BP", is confirmed by
 * a POST to "/change_status". Each outcome becomes a SessionInfo passed to dispatchStatus.
 * syncAppStatus later posts every cached session to "/app_status", updates its interval and drops
 * sessions the server rejects. Every failure ends in showErrorNotification, which first tries to
 * stop the monitor service.
 */
package com.igaworks.dfinery.internal.appstatus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interfaces.webinterface.WebInterfaceLogoActivity;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter;
import com.igaworks.dfinery.internal.logging.HttpClient;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.crypto.CryptoCipher;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * <b>개요</b>
 * 주기적으로 서버에 App Status를 확인하고 타이머를 설정한다.
 * App Status 유지하고 타이머를 제어할 수 있다.
 * </pre>
 */


public class AppStatusManager
{

	public static final String TAG = "d";
    
    /**
     * Public, so other code can build instances besides the shared one that InstanceHolder creates
     * eagerly when the class loads.
     */
    public AppStatusManager() {}

    // singleton 패턴
    public abstract static class InstanceHolder {
        public static final AppStatusManager instance = new AppStatusManager();
        public static AppStatusManager getInstance() { return instance; }
    }

    public static AppStatusManager getInstance() { return InstanceHolder.getInstance(); }

	public final boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            Objects.requireNonNull(manager);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // Only the DISCONNECTED state with detailed state BLOCKED takes this branch. On API 24
            // and later it is told apart by the data saver setting: data saver on gives 4000,
            // anything else gives 4002.
            if (networkInfo != null && networkInfo.getState() != null
                    && networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)
                    && networkInfo.getDetailedState() != null
                    && networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (isDataSaverEnabled(context)) {
                        // 데이터 세이버가 켜져 있음
                        showErrorNotification(context, null, 4000);
                    } else {
                        showErrorNotification(context, null, 4002);
                    }
                } else {
                    showErrorNotification(context, null, 4002);
                }

                return false;
            }

            // A null networkInfo (no active network) skips both checks and falls through to error
            // 4001 with false.
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }

            // 서버 연결 할 수 없음. 네트워크가 연결되지 않았습니다.
            showErrorNotification(context, null, 4001);
            return false;
        } catch (Exception e) {
            // Any exception, such as a null ConnectivityManager from requireNonNull, is only
            // logged and the method returns true.
            Logger2.error(TAG, e);
		}
        
        return true;
    }

    public final boolean isDataSaverEnabled(Context context) {
        boolean dataSaverEnabled = false;

        // Below API 24 the restrict-background status does not exist, so older devices always
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                dataSaverEnabled = true;
            }
        }

        return dataSaverEnabled;
    }

    public final boolean isBackgroundRestricted(Context context) {
        boolean backgroundRestricted = false;

        // ActivityManager.isBackgroundRestricted only exists from API 28. Earlier devices always
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            backgroundRestricted = activityManager.isBackgroundRestricted();
        }

        return backgroundRestricted;
    }

    public final String getVersionCode(Context context)
    {
        // Stays 0 when the package lookup fails, so callers get the string "0" and never null.
        int versionCode = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, e);
		}

        return String.valueOf(versionCode);
    }

    public final String decryptValue(String val, String lt) {
        if (val == null || lt == null) {
            return null;
        } else {
            byte[] valBytes = null;
            try {
                // val must be a decimal integer string. A non-numeric value returns null.
                // toByteArray gives two's-complement bytes, so "255" becomes {0x00, 0xFF} with a
                // leading sign byte.
                valBytes = new BigInteger(val).toByteArray();
            } catch (Exception e) {
                Logger2.error(TAG, e);
                return null;
            }

            byte[] newBytes = new CryptoCipher(2, lt).decrypt(valBytes);

            if (newBytes == null) return null;

            String newStr = new String(newBytes, Charset.defaultCharset());
            // Keeps only the text after the first ':'. For "abc:xyz" this is "xyz". With no ':'
            // the index is -1 + 1 = 0, so the whole string is returned.
            return newStr.substring(newStr.indexOf(':') + 1);
        }
    }

    public final HashMap parseJsonParams(String inputData) {
        // All six keys read in the first block are required: any one missing or bad JSON makes the
        // whole result null, which parseParams treats as a cue to URL-decode and retry.
        HashMap rtnHash = new HashMap();

        try {
            JSONObject input = new JSONObject(inputData);
            rtnHash.put("TK", input.getString("TK"));
            rtnHash.put("CD", input.getString("CD"));
            rtnHash.put("LK", input.getString("LK"));
            rtnHash.put("DT", input.getString("DT"));
            rtnHash.put("TM", input.getString("TM"));
            rtnHash.put("SA", input.getString("SA"));
        } catch (Exception ex) {
            return null;
        }

        // Optional keys each re-parse the input. CU, CH, CV, UA and TS default to null. OP, PR and
        // PS default to "0", so later get("PR").equals(...) and parseInt on OP can rely on a value
        // being there.
        try { rtnHash.put("CU", (new JSONObject(inputData).getString("CU"))); } catch (Exception ex) { rtnHash.put("CU", null); }
        try { rtnHash.put("CH", (new JSONObject(inputData).getString("CH"))); } catch (Exception ex) { rtnHash.put("CH", null); }
        try { rtnHash.put("CV", (new JSONObject(inputData).getString("CV"))); } catch (Exception ex) { rtnHash.put("CV", null); }
        try { rtnHash.put("UA", (new JSONObject(inputData).getString("UA"))); } catch (Exception ex) { rtnHash.put("UA", null); }
        try { rtnHash.put("TS", (new JSONObject(inputData).getString("TS"))); } catch (Exception ex) { rtnHash.put("TS", null); }
        try { rtnHash.put("OP", (new JSONObject(inputData).getString("OP"))); } catch (Exception ex) { rtnHash.put("OP", "0"); }
        try { rtnHash.put("PR", (new JSONObject(inputData).getString("PR"))); } catch (Exception ex) { rtnHash.put("PR", "0"); }
        try { rtnHash.put("PS", (new JSONObject(inputData).getString("PS"))); } catch (Exception ex) { rtnHash.put("PS", "0"); }

        return rtnHash;
    }

    public HashMap parseParams(String dataString) {
        if (null == dataString) return null;

        // The raw string is tried first. Only if it fails is it URL-decoded as UTF-8 and parsed
        // again, so "%7B%22TK%22..." becomes "{"TK"...". URLDecoder also turns '+' into a space.
        // Null means neither form parsed.
        HashMap data = parseJsonParams(dataString);

        if (null == data) {
            try {
                String decodedDataString = URLDecoder.decode(dataString, "utf-8");
                data = parseJsonParams(decodedDataString);
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, e);
                return null;
            }
        }

        return data;
    }

    public void handleAction(Context context, int action, String data) {
        // A request with no data is rejected before the switch, so processStatusRequest never sees
        // null data.
        if ((action == StatusTimer.ACTION_REQUEST && data == null)) {
            // 잘못된 요청입니다.
            showErrorNotification(context, null, 4200);
            return;
        }

        switch (action) {
            case StatusTimer.ACTION_SYNC:
                syncAppStatus(context);
                break;
            case StatusTimer.ACTION_REQUEST:
                // When background work or data use is restricted, the foreground service is
                // started first so processing has a running service behind it.
                if (isBackgroundRestricted(context) || isDataSaverEnabled(context)) {
                    startForegroundMonitor(context);
                }

                processStatusRequest(context, data);
                // The broadcast is sent after processing whether it succeeded or not.
                context.sendBroadcast(new Intent(WebInterfaceLogoActivity.finishAction));
                break;
            default:
                // 잘못된 타이머 수행입니다.
                showErrorNotification(context, null, 4201);
                break;
        }
    }

    public final void syncAppStatus(Context context) {
        ConcurrentHashMap<String, CacheEntry> cacheMap = BindingManager.getInstance().getCacheMap();
        HttpClient http = null;

        // ConcurrentHashMap iterators are weakly consistent, so clearByRecord can remove entries
        // during this loop without a ConcurrentModificationException. The value is re-read by key
        // and null-checked because it may already be gone.
        Iterator<Map.Entry<String, CacheEntry>> iterator = cacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheEntry> entry = iterator.next();
            CacheEntry cacheEntry = cacheMap.get(entry.getKey());

            if (cacheEntry != null) {
                SessionInfo sessionInfo = cacheEntry.getRecord();
                if (sessionInfo != null) {
                    JSONObject inputJson = new JSONObject();

                    try {
                        inputJson.put("TK", sessionInfo.getToken());
                        inputJson.put("TM", sessionInfo.getInterval());
                    } catch (JSONException ex1) {
                        Logger2.error(TAG, ex1);
                        continue;
                    }

                    http = new HttpClient();
                    String url = sessionInfo.getServerAddress() + "/app_status";
                    // A null result (no response) skips this session silently. No notification is
                    // shown, unlike in processStatusRequest.
                    String result = http.post(url, inputJson.toString(), 0);

                    if (result != null) {
                        JSONObject response = null;
                        int retCode;
                        String port = null;
                        try {
                            response = new JSONObject(result);
                            // A missing "PC" counts as success (0). port holds the response's "TM"
                            // value, which becomes the session interval.
                            retCode = response.has("PC") ? response.getInt("PC") : 0;
                            port = response.has("TM") ? response.getString("TM") : null;
                        } catch (JSONException e) {
                            Logger2.error(TAG, e);
                            continue;
                        }

                        if (retCode != 0) { // 에러 시
                            BindingManager.getInstance().clearByRecord(context, sessionInfo);
                            // Status 2 is sent only when the rejected session was the last cached
                            // one. Other rejected sessions are just cleared.
                            if (!BindingManager.getInstance().hasCachedEntries()) {
                                dispatchStatus(context, 2, sessionInfo);
                            }
                        } else { // 성공 시
                            sessionInfo.setInterval(port);
                            dispatchStatus(context, 4, sessionInfo);
                        }
                    }
                }
            }
        }
    }

    public final void processStatusRequest(Context context, String data) {
        // Engine log 클래스
        TelsarixEngineReporter reporter = new TelsarixEngineReporter();

        // Report code 10004 with a detail code goes out alongside each user notification so
        // failures are logged by the engine as well.
        HashMap dataHash = parseParams(data);

        if (dataHash == null) {
            // Webinterface로 부터 받은 parameter를 parsing 할 수 없음.
            showErrorNotification(context, null, 4202);
            reporter.sendReport(context, 10004, 4202, "");
            return;
        }

        // channel falls back to "" for reports. SessionInfo below still gets the raw CH value,
        // which may be null.
        String channel = dataHash.get("CH") == null ? "" : (String) dataHash.get("CH");

        String lk = dataHash.get("LK").toString();
        String dt = dataHash.get("DT").toString();

        // DT is the key used to decrypt LK. A null result takes the final else branch, error 4203,
        // reporting the still-encrypted "LK-DT" pair.
        lk = decryptValue(lk, dt);

        Logger2.info("AVMPL", "APP1025 - " + (lk == null ? -1 : 0));
        if (lk != null) {
            String currCode = "";
            String interval = null;

            // The decrypted key replaces the encrypted one so the SessionInfo built below carries
            // plain text.
            dataHash.put("LK", lk);

            String requestCode = (String) dataHash.get("CD");
            Objects.requireNonNull(requestCode);
            // Codes starting with "BP" skip the server round trip. currCode is the request code
            // itself, so "BPS" maps to status 1 and "BPE" to status 2, and interval stays null.
            if (requestCode.startsWith("BP")) {
                currCode = dataHash.get("CD").toString();
            } else {
                try {
                    // The timer interval is set from TM, in seconds, before the server is
                    // contacted, so it stays changed even if the POST later fails. " 30 " trims to
                    // 30. A non-numeric or missing TM gives 4204.
                    StatusTimer.getInstance().setIntervalSeconds(Integer.valueOf(dataHash.get("TM").toString().trim()));
                } catch (Exception e) {
                    showErrorNotification(context, lk, 4204);
                    Logger2.error(TAG, e);
                    reporter.sendEngineReport(context, 10004, 4204, lk, channel);
                    return;
                }

                String url = dataHash.get("SA").toString() + "/change_status";
                String token = dataHash.get("TK").toString();
                String code = dataHash.get("CD").toString();
                String clientVersion = getVersionCode(context);

                JSONObject json = new JSONObject();

                try {
                    json.put("TK", token);
                    json.put("CD", code);
                    // MV carries the app's versionCode as a string, "0" when the package lookup
                    // failed.
                    json.put("MV", clientVersion);
                } catch (JSONException e) {
                    showErrorNotification(context, lk, 4205);
                    Logger2.error(TAG, e);
                    reporter.sendEngineReport(context, 10004, 4205, lk, channel);
                    return;
                }

                HttpClient http = new HttpClient();

                // Server와의 session check
                String response = http.post(url, json.toString(), 0);

                if (response == null) {
                    // Used only to show the right connectivity notification. Its return value is
                    // ignored and the request ends either way.
                    isNetworkAvailable(context);
                    reporter.sendEngineReport(context, 10004, 0, lk, channel);
                    return;
                }

                JSONObject output = null;
                int retCode;
                try {
                    output = new JSONObject(response);
                    // As in syncAppStatus, a missing "PC" counts as success. "RS" becomes the code
                    // that picks the action below, and "TM" the session interval.
                    retCode = output.has("PC") ? output.getInt("PC") : 0;
                    currCode = output.has("RS") ? output.getString("RS") : null;
                    interval = output.has("TM") ? output.getString("TM") : null;
                } catch (JSONException e) {
                    showErrorNotification(context, lk, 4301);
                    reporter.sendEngineReport(context, 10004, 4301, lk, channel);
                    Logger2.error(TAG, e);
                    return;
                }

                if (retCode != 0) { // 에러가 난 경우
                    showErrorNotification(context, lk, 4302);
                    reporter.sendEngineReport(context, 10004, 4302, lk, channel);
                    return;
                }

                if (currCode == null) {
                    // url에서 날려준 code null exception
                    showErrorNotification(context, lk, 4303);
                    reporter.sendEngineReport(context, 10004, 4303, lk, channel);
                    return;
                }

            }

            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.setCode(dataHash.get("CD").toString());
            sessionInfo.setToken(dataHash.get("TK").toString());
            sessionInfo.setLicenseKey(dataHash.get("LK").toString());
            sessionInfo.setInterval(interval);
            sessionInfo.setServerAddress(dataHash.get("SA").toString());
            sessionInfo.setCustomerUserId((String) dataHash.get("CU"));
            sessionInfo.setChannel((String) dataHash.get("CH"));
            sessionInfo.setClientVersion((String) dataHash.get("CV"));
            sessionInfo.setUserAgent((String) dataHash.get("UA"));
            // Safe from null because parseJsonParams defaults PR to "0", so only an explicit "1"
            // marks the session primary.
            sessionInfo.setPrimary(dataHash.get("PR").equals("1"));

            if (dataHash.get("OP") != null) {
                // OP always has a value here, "0" by default. A non-numeric OP makes parseInt
                // throw out of this method, since it is not caught.
                sessionInfo.setOperation(Integer.parseInt(dataHash.get("OP").toString()));
            } else {
                sessionInfo.setOperation(-1);
            }
            try {
                if (dataHash.get("TS") != null) {
                    sessionInfo.setTimestamp(dataHash.get("TS").toString());
                } else {
                    sessionInfo.setTimestamp("");
                }
            } catch (Exception e) {
                sessionInfo.setTimestamp("");
            }

            switch (currCode) {
                case "BPS":
                    dispatchStatus(context, 1, sessionInfo);
                    break;
                case "START":
                    dispatchStatus(context, 1, sessionInfo);
                    // "START" also starts the periodic timer and runs one sync right away, so
                    // every cached session, including ones bound earlier, is checked immediately.
                    StatusTimer.getInstance().start(context);
                    syncAppStatus(context);
                    break;
                case "BPE":
                case "STOP":
                    dispatchStatus(context, 2, sessionInfo);
                    break;
                default:
                    // Any other code, including server codes and unknown "BP..." codes, produces
                    // 4304 and no dispatch.
                    showErrorNotification(context, lk, 4304);
                    break;
            }
        } else {
            reporter.sendEngineReport(context, 10004, 4203, dataHash.get("LK").toString() + "-" + dataHash.get("DT").toString(), channel);
            showErrorNotification(context, dataHash.get("LK").toString() + "-" + dataHash.get("DT").toString(), 4203);
        }
    }

    public final void showErrorNotification(Context context, String params, int errorNumber) {
        // Runs for every error number, even unknown ones that show no notification. The service
        // stops only if no session remains.
        stopMonitorService(context);

        // Most codes use type 2. 4000 uses type 3 and shares its message with 4001. 4002 to 4004
        // use type 4. Unknown numbers give -1, which suppresses the notification. Each message is
        // formatted with the error number itself.
        int notificationType = 2;

        String errorMessage = null;

        switch (errorNumber) {
            case 4000:
                notificationType = 3;
                errorMessage = String.format(context.getString(R.string.WEB_NETW_ERRO_DES04), errorNumber);
                break;
            case 4001:
                errorMessage = String.format(context.getString(R.string.WEB_NETW_ERRO_DES04), errorNumber);
                break;
            case 4002:
            case 4003:
            case 4004:
                notificationType = 4;
                errorMessage = String.format(context.getString(R.string.WEB_NETW_ERRO_DES05), errorNumber);
                break;
            case 4200: // 잘못된 요청입니다.
            case 4201: // 잘못된 타이머 수행입니다.
            case 4202: // 잘못된 인자를 받았습니다.
            case 4203:
            case 4204:
            case 4205:
            case 4301:
            case 4302:
            case 4303:
            case 4304:
            case 4305:
                errorMessage = String.format(context.getString(R.string.WEB_NETW_ERRO_DES03), errorNumber);
                break;
            default:
                notificationType = -1;
                errorMessage = null;
                break;
        }

        if (notificationType != -1) {
            AntiVirusNotificationUtil.showNotificationByType(context, notificationType, errorMessage, null);
        }
    }

    public final void startForegroundMonitor(Context context) {
        // startForegroundService exists only from API 26. On older devices nothing is started
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent startIntent = new Intent(context, V3MPMainService.class);
            // The "background" extra set to true marks this start as coming from the background
            // path.
            startIntent.putExtra("background", true);
            context.startForegroundService(startIntent);
        }
    }

    public final void dispatchStatus(Context context, final int status, final SessionInfo sessionInfo) {
        // A session without a license key cannot be dispatched and raises 4305, which also
        // triggers the stopMonitorService check.
        if (sessionInfo != null && sessionInfo.getLicenseKey() != null) {
            InterOperationManager.getInstance().handleRequest(
                    context,
                    status,
                    2,
                    2,
                    sessionInfo.getLicenseKey(),
                    null,
                    sessionInfo
            );
        } else {
            showErrorNotification(context, null, 4305);
        }
    }

    public final void stopMonitorService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Stops the service only when no bound session is marked primary and no cache entries
            // remain, and only on API 26 and later, matching startForegroundMonitor.
            if (!BindingManager.getInstance().hasPrimaryFlag() && !BindingManager.getInstance().hasCachedEntries()) {
                context.stopService(new Intent(context, V3MPMainService.class));
            }
        }
    }
}
