package com.telsarix.v3mobileplus.interfaces;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Public sibling of {@link InternalAppInterfaceService}: delivers results, scan events and
 * detected malware to the callbacks partner apps registered through that service's binder (one
 * registered here with a cookie, the partner's package / customer key, gets only its own results).
 * Everything that reaches a partner app from the managers (device info, real-time scan, root
 * check, profile, secure view) goes through here.
 */
public class AppInterfaceService extends Service {

    public final static String logTag = AppInterfaceService.class.getSimpleName();

    public static Bundle m_config = new Bundle();
    public static OptionsElementInternal m_options = null;
    public static boolean secureViewDetection = false;
    public static String secureViewDeviceId = "";
    /** Package names of the malware apps last reported by the AV scan. */
    public static final Set<String> detectedApps = new HashSet<>();

    /** The callbacks partners registered through {@link InternalAppInterfaceService}'s binder. */
    @SuppressWarnings("unchecked")
    public static RemoteCallbackList<V3MobileRemoteCallBackInternal> getCallbackList() {
        return InternalAppInterfaceService.getCallbackList();
    }

    public static Bundle getConfig() {
        return m_config;
    }

    public static OptionsElementInternal getOptions() {
        return m_options;
    }

    /** Registers a partner callback; {@code key} (package / customer key) selects which results it gets. */
    public static boolean register(V3MobileRemoteCallBackInternal callback, String key) {
        if (callback == null) return false;
        // The key becomes the callback's cookie. Returns false when the callback's process is
        // already gone or the list was killed.
        return getCallbackList().register(callback, key);
    }

    public static boolean unregister(V3MobileRemoteCallBackInternal callback) {
        if (callback == null) return false;
        return getCallbackList().unregister(callback);
    }

    public static void setSecureViewDetection(boolean enable) {
        secureViewDetection = enable;
    }

    public static void setSecureViewDeviceId(String deviceId) {
        secureViewDeviceId = deviceId;
    }

    private interface Delivery {
        void deliver(V3MobileRemoteCallBackInternal callback, String key) throws Exception;
    }

    /**
     * Calls {@code delivery} on every callback registered for {@code key}; an empty or null key
     * reaches all of them. A failing partner does not stop the others.
     */
    private static synchronized void broadcast(String key, Delivery delivery) {
        RemoteCallbackList<V3MobileRemoteCallBackInternal> callbackList = getCallbackList();
        if (callbackList == null) return;
        try {
            // RemoteCallbackList allows one broadcast at a time and throws IllegalStateException
            // on nesting, hence the synchronized method.
            int count = callbackList.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    Object cookie = callbackList.getBroadcastCookie(i);
                    String itemKey = cookie == null ? null : cookie.toString();
                    // A callback is skipped only when both keys are set and differ. Key "A"
                    // reaches cookies "A" and null but not "B", and an empty or null key reaches
                    // all.
                    if (key != null && !key.isEmpty() && itemKey != null && !key.equals(itemKey)) continue;
                    try {
                        // Each callback gets its own cookie, or the requested key when it was
                        // registered without one.
                        delivery.deliver(callbackList.getBroadcastItem(i), itemKey != null ? itemKey : key);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            } finally {
                // This must run even when a lookup throws, or every later beginBroadcast fails.
                callbackList.finishBroadcast();
            }
        } catch (Exception e) {
            Log.e(logTag, "broadcast", e);
        }
    }

    /** Sends a JSON result to every partner. */
    public static void sendResult(String json) {
        sendResult(null, json);
    }

    /** Sends a JSON result to the partners of {@code customerKey}. */
    public static void sendResult(String customerKey, String json) {
        broadcast(customerKey, (cb, key) -> cb.notifyScanResult(key, json));
    }

    /** Answer to a policy agreement request. */
    public static void sendResponse(String json) {
        sendResult(null, json);
    }

    /** Answer to an agreement type request. */
    public static void postResult(String json) {
        sendResult(null, json);
    }

    /** Device-info query parameters prepared for a partner. */
    public static void broadcastNotice(String customerKey, String queryParam) {
        sendResult(customerKey, queryParam);
    }

    public static void sendProfile(int type, String profile, String customerKey) {
        broadcast(customerKey, (cb, key) -> cb.notifyDetail(key, type, 0, profile));
    }

    public static void broadcastResult(int code, String json, String packageName) {
        broadcast(packageName, (cb, key) -> cb.notifyError(code, json));
    }

    public static void broadcastMessage(String packageName, String msg) {
        broadcast(packageName, (cb, key) -> cb.notifyScanResult(packageName, msg));
    }

    public static void broadcastScanEvent(String packageName, int status, int percent, String msg) {
        // With no key, every partner sees every scan event, unlike broadcastClientScanEvent.
        broadcast(null, (cb, key) -> cb.notifyDetail(packageName, status, percent, msg));
    }

    /** Scan event for the partner that asked for it only. */
    public static void broadcastClientScanEvent(String packageName, int status, int percent, String msg) {
        broadcast(packageName, (cb, key) -> cb.notifyDetail(packageName, status, percent, msg));
    }

    public static void notifyScanResult(String packageName, int status, int percent, String msg) {
        broadcastClientScanEvent(packageName, status, percent, msg);
    }

    /** Tells every partner which packages are currently held as malware. */
    public static void broadcastCache(Map<String, ?> cache) {
        if (cache == null) return;
        // Iterates a copy of the keys so the map can change during the cross-process calls. Each
        // package is its own broadcast.
        for (String packageName : new ArrayList<>(cache.keySet())) {
            broadcast(null, (cb, key) -> cb.notifyPackage(packageName));
        }
    }

    public static synchronized void resetDetectedApps(Map<String, ?> apps) {
        detectedApps.clear();
        // A null map just empties the set.
        if (apps != null) detectedApps.addAll(apps.keySet());
    }

    /** A newly scanned package: partners hear of it when the scan flagged it. */
    public static void updateDetectedApps(String packageName, Map<String, ?> apps) {
        // Only a package present in the scan's map counts as detected. Anything else is ignored
        // and nobody is told.
        if (packageName == null || apps == null || !apps.containsKey(packageName)) return;
        synchronized (AppInterfaceService.class) {
            detectedApps.add(packageName);
        }
        broadcast(null, (cb, key) -> cb.notifyPackage(packageName));
    }

    /** Drops the partner options and config (the interoperation service is shutting down). */
    public static synchronized void release() {
        m_options = null;
        // An empty Bundle rather than null, so getConfig still returns a Bundle after release.
        m_config = new Bundle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: partners bind to InternalAppInterfaceService, and this service only takes
        // start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only APP_INTERFACE 2 does anything, and a missing extra reads as 0. The value goes to
        // every partner as notifyCode(2).
        if (intent != null && intent.getIntExtra("APP_INTERFACE", 0) == 2) {
            broadcast(null, (cb, key) -> cb.notifyCode(2));
        }
        // Stops after each command. START_NOT_STICKY keeps the system from restarting it after it
        // is killed.
        stopSelf();
        return START_NOT_STICKY;
    }
}
