/*
 * Exposes one binder to partner apps and sends status, malware, error, scan and message events to
 * every callback they register. The callback list is static, so the static broadcast methods can
 * be called without an instance once onCreate has built it; before that they return without doing
 * anything. Each broadcast follows one pattern: beginBroadcast, call one method on every
 * V3MobileRemoteCallBackInternal, then finishBroadcast, with each client's exceptions swallowed.
 * Binding and unbinding move license counts, and the last unbind with no cached entries clears the
 * primary binding and lets InterOperationManager react.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.LicenseManager;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.antivirus2.MalwareItem;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 파트너앱과의 통신을 위한 서비스.
 */
public class InternalAppInterfaceService extends Service {

    public final static String logTag = InternalAppInterfaceService.class.getSimpleName();

    public Bundle m_config = null;
    /**
     * Starts at zero; getRootCheckScope hands out this same instance, so updates made through it
     * are seen by the service without a setter.
     */
    public final AtomicInteger m_rootCheckScope = new AtomicInteger(0);
    public OptionsElementInternal m_options = null;

    /**
     * Static so the static broadcast methods can reach it; it stays null until onCreate, and every
     * broadcast returns early while it is null.
     */
    public static RemoteCallbackList callbackList = null;
    public SpoofingManager spoofingManager;
    public boolean isChecked = false;

    /**
     * Built during field initialization, before onCreate runs, so it exists while m_config is
     * still null; onBind returns this same instance to every client.
     */
    public V3MobilePlusCommand.V3MobilePlusCommandStub _binder = new InterfaceBinder(this);

    public static Bundle getConfig(InternalAppInterfaceService service) {
        return service.m_config;
    }

    public static OptionsElementInternal getOptions(InternalAppInterfaceService service) {
        return service.m_options;
    }

    public static AtomicInteger getRootCheckScope(InternalAppInterfaceService service) {
        return service.m_rootCheckScope;
    }

    public static SpoofingManager getSpoofingManager(InternalAppInterfaceService service) {
        return service.spoofingManager;
    }

    public static void setConfig(InternalAppInterfaceService service, Bundle config) {
        service.m_config = config;
    }

    public static void setOptions(InternalAppInterfaceService service, OptionsElementInternal options) {
        service.m_options = options;
    }

    /**
     * 등록된 모든 콜백에 상태 코드 2를 전달한다.
     */
    public static void broadcastStatus() {
        if (callbackList == null) return;
        try {
            // beginBroadcast snapshots the registered callbacks and returns their count;
            // finishBroadcast must follow before another broadcast can begin on the same list.
            int count = callbackList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                // A failure in one client is swallowed so that a dead or faulty callback does not
                // keep the remaining clients from being notified.
                try {
                    ((V3MobileRemoteCallBackInternal) callbackList.getBroadcastItem(i)).notifyCode(2);
                } catch (Exception e) {
                    // do nothing
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    /**
     * 각 파트너앱에 콜백을 보내줌
     */
    public static void refreshStatus() {
        broadcastStatus();
    }

    public static RemoteCallbackList getCallbackList() {
        return callbackList;
    }

    public static void broadcastDetectedMalware(ConcurrentHashMap threatAppMap) {
        if (callbackList == null) return;
        try {
            List<DetectedMalwareInfoInternal> malwareList = new ArrayList<>();
            Iterator<Map.Entry<String, Object>> pkgInfo = threatAppMap.entrySet().iterator();
            while (pkgInfo.hasNext()) {
                Map.Entry<String, Object> getPkg = pkgInfo.next();
                // The value is fetched again by key and skipped if null, because entries of a
                // ConcurrentHashMap can be removed during iteration; a value that is not a
                // MalwareItem throws, is caught by the outer catch, and nothing is sent.
                MalwareItem malwareInfo = (MalwareItem) threatAppMap.get(getPkg.getKey());
                if (malwareInfo == null) continue;
                DetectedMalwareInfoInternal threatinfo = new DetectedMalwareInfoInternal();
                threatinfo.setPackageName(getPkg.getKey());
                // The detect time is taken from the item's id as it stands.
                threatinfo.setDetectTime(malwareInfo.getId());
                threatinfo.setFilePath(malwareInfo.getFilePath());
                threatinfo.setMalwareType(malwareInfo.getMalwareType());
                threatinfo.setMalwareStatus(malwareInfo.getStatus());
                malwareList.add(threatinfo);
            }

            // An empty map, or one whose values were all removed, sends nothing, so clients never
            // receive an empty list.
            if (malwareList.size() > 0) {
                int count = callbackList.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        ((V3MobileRemoteCallBackInternal) callbackList.getBroadcastItem(i)).notifyMalwareList(malwareList);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                callbackList.finishBroadcast();
            }

        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    /**
     * Synchronized on the class, as broadcastMessage is, so these two never overlap each other;
     * the other broadcast methods do not take this lock.
     */
    public static synchronized void broadcastResult(final int integritySDKResultCode, final String pNotify) {
        if (callbackList == null) return;
        try {
            int count = callbackList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    ((V3MobileRemoteCallBackInternal) callbackList.getBroadcastItem(i)).notifyError(integritySDKResultCode, pNotify);
                } catch (Exception e) {
                    // do nothing
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    public static void broadcastScanEvent(String packageName, int status, int percent, String msg) {
        if (callbackList == null) return;
        try {
            int count = callbackList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    ((V3MobileRemoteCallBackInternal) callbackList.getBroadcastItem(i)).notifyDetail(packageName, status, percent, msg);
                } catch (Exception e) {
                    // do nothing
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    /** The partner profile (its feature flags) for the bundled clients; none of them is addressed by package. */
    public static void sendProfile(int type, String profile) {
        // Reuses the scan-event channel: empty package name, the type as status, percent 0 and the
        // profile text as the message.
        broadcastScanEvent("", type, 0, profile);
    }

    public static synchronized void broadcastMessage(String serviceName, String msg) {
        if (callbackList == null) return;
        try {
            int count = callbackList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    ((V3MobileRemoteCallBackInternal) callbackList.getBroadcastItem(i)).notifyScanResult(serviceName, msg);
                } catch (Exception e) {
                    // do nothing
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Logs the license count after incrementing it once per bind; onUnbind later decrements a
        // count through BindingManager.
        Logger2.info("AVMPL", String.format("APP1032 - %s", LicenseManager.getInstance().incrementCount()));
        return _binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_config = new Bundle();
        // Replaces any earlier static list, so callbacks registered through a previous instance of
        // the service are dropped.
        callbackList = new RemoteCallbackList<V3MobileRemoteCallBackInternal>();
        spoofingManager = SpoofingManager.getInstance();
        // Whether overlay drawing is permitted is checked once, at creation, and not refreshed
        // later.
        isChecked = spoofingManager.canDrawOverlay(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent, as on a sticky restart, does no work and does not stop the service.
        if (intent == null) {
            return START_STICKY;
        }

        // Only an APP_INTERFACE value of 2 does anything, and it rebroadcasts status; a missing
        // extra defaults to 0 and is ignored.
        switch (intent.getIntExtra("APP_INTERFACE", 0)) {
            case 2: {
                broadcastStatus();
                break;
            }
        }

        // stopSelf ends the started state, but the service stays alive while partner apps are
        // still bound to it.
        stopSelf();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        int secondaryCount = BindingManager.getInstance().decrementLicenseCount();
        Logger2.info("AVMPL", String.format("APP1033 - %s", secondaryCount));

        // Cleanup runs only when no cached entries remain and the decremented count is zero; for
        // example, with two clients bound, one unbind leaves a count of 1 and nothing is cleared.
        if (!BindingManager.getInstance().hasCachedEntries() && secondaryCount == 0) {
            BindingManager.getInstance().clearPrimary();

            Context appContext = getApplicationContext();
            InterOperationManager.getInstance().handleServiceState(appContext);
        }

        // The default onUnbind returns false, so onRebind is not called when clients bind again.
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
}
