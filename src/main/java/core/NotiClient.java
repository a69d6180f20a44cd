package core;

import android.content.Context;
import android.content.Intent;

import com.elnolio.az.AZNotiInfoVO;
import com.elnolio.az.network.vo.RecentMSGVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Client of the notice-board (AZ) server. It registers the device (connect), reads the count of
 * new notices and the recent messages, and changes the notification settings. The server answers
 * JSON with "resultCode"; RESULT_OK ("100000000") is success, any other code is the server's error.
 * Synchronous calls run the request on the client's own thread and wait for it, so they may be
 * made from the main thread; the request* calls answer through their callback on that thread.
 */
public class NotiClient {

    /**
     * The result code is compared as a string.
     */
    public static final String RESULT_OK = "100000000";

    public static final String KEY_AZ_CODE = "az_code";
    public static final String KEY_AZ_ID = "az_id";
    public static final String KEY_ID_TOKEN = "az_id_token";
    public static final String KEY_NOTI_ENABLED = "az_noti_enabled";
    public static final String KEY_WARNING_MODE = "az_warning_mode";

    /** Data keys of a notice-board push message, read by parseNotiInfo. */
    public static final String EXTRA_CONTENT = "az_content";
    public static final String EXTRA_COMPANY_NAME = "az_company_name";
    public static final String EXTRA_COMPANY_ID = "az_company_id";
    public static final String EXTRA_TIME = "az_time";
    public static final String EXTRA_NOTI_COUNT = "az_noti_count";
    public static final String EXTRA_EVENT_DM_URL = "az_event_dm_url";

    private static final String TAG = "NotiClient";
    private static final int TIMEOUT_MS = 15000;
    /**
     * request* callbacks run on this worker thread, not on the main thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Runs the synchronous calls, so that a callback on executor may make one. */
    private static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    public interface ResultCallback {
        void onFailure(Object... objects);

        void onError(Object... objects);

        void onResult(int size);
    }

    public interface MsgCallback {
        void onFailure(Object... objects);

        void onError(Object... objects);

        void onResult(ArrayList<RecentMSGVO> msgItems);
    }

    public interface NotiListener {
        void onNotiReceived(AZNotiInfoVO info);
    }

    private final Context context;
    private final PrefManager prefManager;
    private final String serviceId;
    private final String deviceId;
    private final String userAgent;
    private boolean warningMode;
    private final String model;
    private final String carrierName;
    private final String osVersion;
    private final String appVersion;
    /**
     * This is kept only in memory: a new client is not connected until connect() succeeds.
     */
    private boolean connected = false;
    private NotiListener listener;

    public NotiClient(Context context, String serviceId, String deviceId, String userAgent, boolean warningMode,
                      String model, String carrierName, String osVersion, String appVersion) {
        // The application context is kept so the client does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.prefManager = new PrefManager(this.context);
        this.serviceId = serviceId;
        this.deviceId = deviceId;
        this.userAgent = userAgent;
        this.warningMode = warningMode;
        this.model = model;
        this.carrierName = carrierName;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
    }

    /**
     * Registers the device with the server. The result code is stored (KEY_AZ_CODE) whatever it
     * is; on success also the AZ id, the ID token and the server's notification switch.
     */
    public boolean connect() {
        JSONObject body = new JSONObject();
        try {
            body.put("serviceId", serviceId);
            body.put("deviceId", deviceId);
            body.put("userAgent", userAgent);
            body.put("warningMode", warningMode ? "Y" : "N");
            body.put("model", model);
            body.put("carrier", carrierName);
            body.put("osVersion", osVersion);
            body.put("appVersion", appVersion);
        } catch (JSONException e) {
            return false;
        }
        JSONObject answer = callAndWait("/device/register", body);
        // With no answer, the previously stored code and ids are left as they were.
        if (answer == null) {
            connected = false;
            return false;
        }
        String code = answer.optString("resultCode");
        // The code is stored even when it is an error code.
        prefManager.putString(KEY_AZ_CODE, code);
        connected = RESULT_OK.equals(code);
        if (connected) {
            prefManager.putString(KEY_AZ_ID, answer.optString("azId"));
            prefManager.putString(KEY_ID_TOKEN, answer.optString("idToken"));
            // Only "Y" turns notifications on; any other value, or none, turns them off.
            prefManager.putBoolean(KEY_NOTI_ENABLED, "Y".equals(answer.optString("notiEnabled")));
            prefManager.putBoolean(KEY_WARNING_MODE, warningMode);
        }
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        listener = null;
    }

    public boolean isNotiEnabled() {
        // This is false until a connect or setNotiEnabled has stored a value.
        return prefManager.getBoolean(KEY_NOTI_ENABLED, false);
    }

    /** Sends the warning-mode setting; true when the server accepted it. */
    public boolean updateNotiSetting(boolean warningMode) {
        JSONObject answer = callAndWait("/device/setting", bodyWith("warningMode", warningMode ? "Y" : "N"));
        if (answer != null && RESULT_OK.equals(answer.optString("resultCode"))) {
            // The field and the stored setting change only after the server accepted.
            this.warningMode = warningMode;
            prefManager.putBoolean(KEY_WARNING_MODE, warningMode);
            return true;
        }
        return false;
    }

    /** Turns the notice-board notifications on or off at the server; true when it accepted. */
    public boolean setNotiEnabled(boolean enabled) {
        JSONObject answer = callAndWait("/device/enable", bodyWith("enabled", enabled ? "Y" : "N"));
        if (answer != null && RESULT_OK.equals(answer.optString("resultCode"))) {
            prefManager.putBoolean(KEY_NOTI_ENABLED, enabled);
            return true;
        }
        return false;
    }

    public void registerListener(NotiListener listener) {
        this.listener = listener;
    }

    /**
     * Reads a notice-board push (its data keys, EXTRA_*). Null when the intent is no notice-board
     * message. ON_NOTIFICATION is "Y" when notifications are enabled, else "N". The registered
     * listener hears of every message parsed.
     */
    public AZNotiInfoVO parseNotiInfo(Intent intent) {
        // EXTRA_CONTENT marks a notice-board message; without it the intent is ignored.
        if (intent == null || intent.getStringExtra(EXTRA_CONTENT) == null) {
            return null;
        }
        AZNotiInfoVO info = new AZNotiInfoVO();
        info.setCONTENT(intent.getStringExtra(EXTRA_CONTENT));
        // Absent extras leave the value object's own defaults.
        if (intent.getStringExtra(EXTRA_COMPANY_NAME) != null) {
            info.setCOMPANY_NAME(intent.getStringExtra(EXTRA_COMPANY_NAME));
        }
        if (intent.getStringExtra(EXTRA_COMPANY_ID) != null) {
            info.setCOMPANY_ID(intent.getStringExtra(EXTRA_COMPANY_ID));
        }
        if (intent.getStringExtra(EXTRA_TIME) != null) {
            info.setTIME(intent.getStringExtra(EXTRA_TIME));
        }
        if (intent.getStringExtra(EXTRA_EVENT_DM_URL) != null) {
            info.setEVENT_DM_URL(intent.getStringExtra(EXTRA_EVENT_DM_URL));
        }
        try {
            // A missing extra becomes "null", which fails to parse, so missing or non-numeric
            // counts give 0.
            info.setNOTI_COUNT(Integer.parseInt(String.valueOf(intent.getStringExtra(EXTRA_NOTI_COUNT))));
        } catch (NumberFormatException e) {
            info.setNOTI_COUNT(0);
        }
        // This reflects the stored setting at parse time, not the server's current one.
        info.setON_NOTIFICATION(isNotiEnabled() ? "Y" : "N");
        if (listener != null) {
            // The listener runs on the caller's thread before this method returns.
            listener.onNotiReceived(info);
        }
        return info;
    }

    /** Count of new notices; onError carries the server's code, onFailure a failed request. */
    public void requestNotiCount(final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The body is empty; call() adds the AZ id and ID token.
                JSONObject answer = call(context, "/msg/count", bodyWith(null, null));
                if (answer == null) {
                    callback.onFailure();
                } else if (!RESULT_OK.equals(answer.optString("resultCode"))) {
                    callback.onError(answer.optString("resultCode"));
                } else {
                    // The count is also stored as text under "az_new_count"; a missing count gives
                    // 0.
                    new PrefManager(context).putString("az_new_count", String.valueOf(answer.optInt("count", 0)));
                    callback.onResult(answer.optInt("count", 0));
                }
            }
        });
    }

    /** The newest count messages, newest first. */
    public void requestRecentMsgs(final int count, final MsgCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = call(context, "/msg/recent", bodyWith("count", String.valueOf(count)));
                if (answer == null) {
                    callback.onFailure();
                } else if (!RESULT_OK.equals(answer.optString("resultCode"))) {
                    callback.onError(answer.optString("resultCode"));
                } else {
                    ArrayList<RecentMSGVO> list = new ArrayList<RecentMSGVO>();
                    JSONArray array = answer.optJSONArray("list");
                    // At most count entries are read even if the server sends more; a count of 0
                    // or less gives an empty list.
                    for (int i = 0; array != null && i < array.length() && i < count; i++) {
                        JSONObject jo = array.optJSONObject(i);
                        RecentMSGVO vo = new RecentMSGVO();
                        vo.setMsgID(jo.optString("msgId"));
                        vo.setMsgText(jo.optString("msgText"));
                        vo.setMsgTime(jo.optString("msgTime"));
                        vo.setCompanyID(jo.optString("companyId"));
                        vo.setContentsType(jo.optString("contentsType"));
                        vo.setCompanyName(jo.optString("companyName"));
                        list.add(vo);
                    }
                    callback.onResult(list);
                }
            }
        });
    }

    private JSONObject bodyWith(String key, String value) {
        JSONObject body = new JSONObject();
        try {
            // A null key gives an empty body.
            if (key != null) {
                body.put(key, value);
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "bodyWith " + e);
        }
        return body;
    }

    private JSONObject callAndWait(final String path, final JSONObject body) {
        try {
            // This waits up to 2×TIMEOUT_MS = 30000 ms, which covers the connect and read timeouts
            // of 15000 ms each. A timeout or interruption returns null.
            Future<JSONObject> future = syncExecutor.submit(() -> call(context, path, body));
            return future.get(TIMEOUT_MS * 2L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtil.d(TAG, "callAndWait " + path + " " + e);
            return null;
        }
    }

    /**
     * POSTs body (with the stored AZ id and ID token added) as JSON to the server's path and
     * returns the answer; null when the request fails or the answer is no JSON object. Runs on
     * the calling thread.
     */
    public static JSONObject call(Context context, String path, JSONObject body) {
        PrefManager prefManager = new PrefManager(context);
        HttpURLConnection connection = null;
        try {
            // The AZ id and token are added to the caller's own body object. Before a successful
            // connect they are "".
            body.put("azId", prefManager.getString(KEY_AZ_ID, ""));
            body.put("idToken", prefManager.getString(KEY_ID_TOKEN, ""));
            connection = (HttpURLConnection) new URL(prefManager.getServerUrl() + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.d(TAG, path + " HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            // The answer is decoded as UTF-8. A JSON array or plain text fails here and gives
            // null.
            return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            LogUtil.d(TAG, path + " " + e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }
}
