/*
 * Tracks remote sessions through server status calls and keeps one wake-up alarm running while any
 * session is registered. A start request posts the code and token to the server. A "START" reply
 * records a session in the application's shared service map, restarts the alarm and polls all
 * sessions at once. A "STOP" reply drops the session. Refresh tasks poll every stored session,
 * prune those the server rejects, and re-arm or cancel the alarm depending on whether any remain.
 * Each outcome is forwarded to the main service as a numeric command.
 */
package com.telsarix.v3mobileplus.main;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.igaworks.dfinery.internal.appstatus.SessionInfo;
import com.igaworks.dfinery.internal.logging.HttpClient;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;

import org.json.JSONException;
import org.json.JSONObject;

public class MAIntentService extends IntentService {
    /**
     * Shared across instances and overwritten by each start request's "TM" extra; it sets the
     * alarm delay for every later schedule, including those made during refresh tasks.
     */
    private static int retryIntervalSeconds = 15;

    public MAIntentService() {
        super("MAIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        // A missing "intent_task" extra defaults to 0, so plain intents are treated as start
        // requests.
        switch (intent.getIntExtra("intent_task", 0)) {
            case 0:
                handleStartRequest(intent);
                break;
            case 1:
                refreshAllStatuses();
                // Checked after the refresh because the refresh may remove sessions. The alarm
                // chain continues only while at least one session is left, and is cancelled once
                // the map is empty.
                if (((V3MPApplication) getApplicationContext()).getServiceMap().size() > 0) {
                    scheduleTimeoutAlarm();
                    break;
                } else {
                    cancelTimeoutAlarm();
                    break;
                }
        }
    }

    private void handleStartRequest(Intent intent) {
        V3MPApplication context = (V3MPApplication) getApplicationContext();
        // If "TM" is absent or not an integer, the exception is swallowed and the previous
        // interval is kept (initially 15 seconds).
        try {
            this.retryIntervalSeconds = Integer.parseInt(intent.getStringExtra("TM").trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String withdrawCode = intent.getStringExtra("CD");
        String transKey = intent.getStringExtra("TK");
        String linkKey = intent.getStringExtra("LK");
        // The same "/change_status" address is stored in the session, and refreshAllStatuses
        // rewrites it to the status-polling endpoint.
        String serverAddress = intent.getStringExtra("SA") + "/change_status";
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("TK", transKey);
            jsonData.put("CD", withdrawCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String response = new HttpClient().post(serverAddress, jsonData.toString(), 0);
        if (null == response) {
            return;
        }
        int responseCode = 0;
        String responseStatus = null;
        String responseTime = null;
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("PC")) {
                responseCode = responseJson.getInt("PC");
            }
            if (responseJson.has("DC")) {
                responseJson.getInt("DC");
            }
            if (responseJson.has("RS")) {
                responseStatus = responseJson.getString("RS");
            }
            if (responseJson.has("TM")) {
                responseTime = responseJson.getString("TM");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing "PC" leaves responseCode at 0, which counts as success. Any non-zero code, or
        // a reply without "RS", ends the request with no state change.
        if (0 != responseCode) {
            return;
        }
        if (responseStatus == null) {
            return;
        }
        SessionInfo serviceInfo = new SessionInfo();
        serviceInfo.setCode(withdrawCode);
        serviceInfo.setToken(transKey);
        serviceInfo.setLicenseKey(linkKey);
        serviceInfo.setInterval(responseTime);
        serviceInfo.setServerAddress(serverAddress);
        // Status values other than "START" and "STOP" are ignored.
        if (responseStatus.equals("START")) {
            notifyMainService(1, linkKey, transKey);
            context.putService(transKey, serviceInfo);
            // Cancel comes before schedule because scheduling creates a new request code. Without
            // the cancel, the alarm registered under the old code would stay pending alongside the
            // new one.
            cancelTimeoutAlarm();
            scheduleTimeoutAlarm();
            refreshAllStatuses();
        } else if (responseStatus.equals("STOP")) {
            notifyMainService(2, linkKey, transKey);
            // Uses the token as the key, matching the key used by putService.
            context.removeService(transKey, serviceInfo);
        }
    }

    private void refreshAllStatuses() {
        V3MPApplication context = (V3MPApplication) getApplicationContext();
        ConcurrentHashMap<String, SessionInfo> serviceMap = context.getServiceMap();
        // ConcurrentHashMap iteration is weakly consistent, so removing the current entry inside
        // the loop does not throw.
        for (Map.Entry<String, SessionInfo> entry : serviceMap.entrySet()) {
            SessionInfo info = entry.getValue();
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("TK", info.getToken());
                // Sends the interval last returned by the server, which may be null if an earlier
                // reply lacked "TM".
                requestData.put("TM", info.getInterval());
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            int responseCode = 0;
            String responseTime = null;
            try {
                HttpClient transport = new HttpClient();
                String serverAddress = info.getServerAddress();
                if (serverAddress != null) {
                    // For example, "X/change_status" becomes "X/app_status".
                    serverAddress = serverAddress.replace("change_status", "app_status");
                }
                String response = transport.post(serverAddress, requestData.toString(), 0);
                if (null == response) {
                    continue;
                } else {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.has("PC")) {
                        responseCode = responseJson.getInt("PC");
                    }
                    if (responseJson.has("DC")) {
                        responseJson.getInt("DC");
                    }
                    if (responseJson.has("TM")) {
                        responseTime = responseJson.getString("TM");
                    }
                    // A non-zero code drops the session and reports command 2, the same command a
                    // "STOP" reply produces.
                    if (0 != responseCode) {
                        serviceMap.entrySet().remove(entry);
                        notifyMainService(2, info.getLicenseKey(), info.getToken());
                    } else {
                        // A reply without "TM" stores null as the interval.
                        info.setInterval(responseTime);
                        context.replaceService(info.getToken(), info);
                        notifyMainService(4, info.getLicenseKey(), info.getToken());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelTimeoutAlarm() {
        int requestCode = ((V3MPApplication) getApplicationContext()).getAlarmRequestCode();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code and target intent must match the ones used in scheduleTimeoutAlarm for
        // this PendingIntent to identify the pending alarm.
        am.cancel(PendingIntent.getBroadcast(this, requestCode, new Intent(this, WebTimeOutChecker.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void scheduleTimeoutAlarm() {
        V3MPApplication context = (V3MPApplication) getApplicationContext();
        // A new code is saved on every schedule so the next cancelTimeoutAlarm call can find this
        // alarm.
        int requestCode = (int) System.currentTimeMillis();
        context.setAlarmRequestCode(requestCode);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, requestCode, new Intent(this, WebTimeOutChecker.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // With the default 15 seconds, the alarm fires 15000 ms after now on the elapsed-realtime
        // clock, which keeps counting during sleep.
        long elapsed = SystemClock.elapsedRealtime() + this.retryIntervalSeconds * 1000;
        // From KitKat onward, set() may be deferred or batched by the system, so setExact is used
        // there to keep the polling delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsed, alarmIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsed, alarmIntent);
        }
    }

    private void notifyMainService(int command, String linkKey, String transKey) {
        // Sessions without a license key are tracked but never reported to the main service.
        if (null == linkKey) {
            return;
        }
        Intent intent = new Intent(this, V3MPMainService.class);
        intent.putExtra("CMD_MAIN", command);
        intent.putExtra("DATA_CLIENT_TYPE", 2);
        intent.putExtra("DATA_LICENSE", linkKey);
        intent.putExtra("DATA_CLIENT_NAME", transKey);
        startService(intent);
    }
}
