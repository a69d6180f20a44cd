/*
 * Binds to a service in the com.telsarix.v3mobileplus package, runs a request through it and
 * passes its events on to registered callbacks and listeners. start() checks that the package is
 * installed and enabled, then connect() asks for a bind. When the bind is refused, connect() opens
 * the app's web activity and retries. mode and requestData are stored after connect() returns, and
 * onServiceConnected reads them when the binder arrives to run doTask. Remote state codes can
 * trigger release(), which drops the install receiver, the remote callback and the binding.
 * Malware lists go to ListCallbacks, while install broadcasts and snapshot refreshes reach
 * V3MobilePlusListeners.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.igaworks.dfinery.internal.callback.ListCallback;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.packages.PackageEnabledChecker;
import com.telsarix.mobilecommon.AuthManager.AuthManager;

import shared.V3MobilePlusListener;
import support.PackageUtils;
import support.SnapshotUpdater;

/**
 * Singleton controller that binds to the com.telsarix.v3mobileplus service, runs tasks through it
 * and fans service events out to registered listeners and malware callbacks.
 */
public class V3MobilePlusCtl {
    /**
     * doTask returns this when the remote call throws. In start() mode 2 it is not "0", so it
     * splits into "-1" and "0". That gives result 0, and because the first field is not "0" the
     * result becomes CODE_CALL_FAILED (105).
     */
    public static final String DEFAULT_RESPONSE = "-1|0";
    /**
     * Upper bound used by scheduleRefresh after converting seconds to milliseconds.
     */
    public static final int MAX_DELAY_MILLIS = 20000;
    /**
     * Lower bound used by scheduleRefresh, so requests below 3 s still wait 3000 ms.
     */
    public static final int MIN_DELAY_MILLIS = 3000;
    /**
     * The switches compare mode with the literals 1, 2 and 3. In mode 2 the task runs once and the
     * service is then unbound.
     */
    public static final int MODE_CONNECT = 2;
    /**
     * In mode 1 the controller sends the config, registers the callback, runs the task and
     * notifies listeners, and the binding stays open.
     */
    public static final int MODE_PREPARE = 1;
    /**
     * In mode 3 the binding stays open only while the response's first '|' field is "0".
     */
    public static final int MODE_TASK = 3;
    /**
     * STATUS_TWO is the one engine state for which notifyCode calls release().
     */
    public static final int STATUS_ONE = 1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_TWO = 2;
    /**
     * Compared with the whole response in start() and with its first '|' field in
     * onServiceConnected.
     */
    public static final String SUCCESS_RESULT = "0";
    /**
     * Static and replaced on every getInstance call, so the context passed last is the one every
     * method uses.
     */
    public static Context appContext;
    /**
     * Sent to the service through setConfig only on a mode-1 connection; setIntroType writes into
     * it.
     */
    public Bundle configBundle;
    public ArrayList<ListCallback> callbacks;
    /**
     * Takes the values 0 after construction, 1 while start() mode 1 waits for the binder, 2 once
     * mode 1 is connected, and 3 while start() mode 2 runs a task.
     */
    public int connectionState;
    public ArrayList<V3MobilePlusListener> listeners;
    public int mode;
    public String requestData;
    public V3MobilePlusCommand service;
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_RUNNING = 3;
    /**
     * Result codes returned by start() and connect(); 0 means the bind was requested or the task
     * succeeded.
     */
    public static final int CODE_NOT_INSTALLED = 101;
    public static final int CODE_NO_SERVICE = 102;
    public static final int CODE_BIND_FAILED = 103;
    public static final int CODE_NULL_TASK = 104;
    public static final int CODE_CALL_FAILED = 105;
    public static final int CODE_UNSUPPORTED = 106;
    public static final int CODE_NOT_ENABLED = 107;
    /**
     * Results of checkSignature; 0 means the expected signer matched.
     */
    public static final int CODE_SIGNATURE_ERROR = 201;
    public static final int CODE_SIGNATURE_MISSING = 202;
    public static final int CODE_SIGNATURE_MISMATCH = 203;
    /**
     * Bundle key that setIntroType fills inside configBundle.
     */
    public static final String introTypeKey = "INTRO_TYPE";
    /**
     * Lazily created singleton; see getInstance.
     */
    public static V3MobilePlusCtl instance = null;
    public static final boolean DEBUG_ENABLED = false;
    public static final String LOG_TAG = "V3MobilePlus - AIDL";
    public final String packageName = "com.telsarix.v3mobileplus";
    public final String marketUrl = "market://details?id=com.telsarix.v3mobileplus";

    public final long timeoutMillis = 60000;
    /**
     * Null means no receiver is registered. The query methods register it on first use, and
     * release() and start() unregister it and set it back to null.
     */
    public BroadcastReceiver installReceiver = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is stored before the switch because doTask reads this.service.
            V3MobilePlusCtl.this.service = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(service);
            switch (V3MobilePlusCtl.this.mode) {
                // In mode 1, failures in setConfig or registerCallback are swallowed, so the task
                // and the listener notification still run.
                case 1:
                    if (V3MobilePlusCtl.this.service != null) {
                        try {
                            V3MobilePlusCtl.this.service.setConfig(V3MobilePlusCtl.this.configBundle);
                            V3MobilePlusCtl.this.service.registerCallback(V3MobilePlusCtl.this.serviceCallback);
                        } catch (Exception e) {
                        }
                        V3MobilePlusCtl.this.doTask(V3MobilePlusCtl.this.mode, V3MobilePlusCtl.this.requestData);
                        if (V3MobilePlusCtl.this.listeners != null && V3MobilePlusCtl.this.listeners.size() > 0) {
                            Iterator it = V3MobilePlusCtl.this.listeners.iterator();
                            while (it.hasNext()) {
                                V3MobilePlusListener listener = (V3MobilePlusListener) it.next();
                                listener.OnV3MobilePlusStarted();
                            }
                        }
                        // Marking the connection as 2 is what lets notifyCode act on state codes
                        // in mode 1.
                        V3MobilePlusCtl.this.connectionState = 2;
                        return;
                    }
                    return;
                case 2:
                    // Mode 2 is one-shot: it runs the task and then unbinds whatever the response
                    // is.
                    if (V3MobilePlusCtl.this.service != null && V3MobilePlusCtl.this.service.asBinder().isBinderAlive()) {
                        V3MobilePlusCtl.this.doTask(V3MobilePlusCtl.this.mode, V3MobilePlusCtl.this.requestData);
                        V3MobilePlusCtl.this.release();
                        return;
                    }
                    return;
                case 3:
                    if (V3MobilePlusCtl.this.service != null && V3MobilePlusCtl.this.service.asBinder().isBinderAlive()) {
                        try {
                            // For example, "0|3" keeps the binding, while "-1|0" releases it. An
                            // exception, such as a null response, leaves the binding in place.
                            if (!V3MobilePlusCtl.this.doTask(V3MobilePlusCtl.this.mode, V3MobilePlusCtl.this.requestData).split("\\|")[0].equals(SUCCESS_RESULT)) {
                                V3MobilePlusCtl.this.release();
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes isConnected report false and makes connect() bind again on
            // the next start().
            V3MobilePlusCtl.this.service = null;
        }
    };
    /**
     * Binder stub the service calls back on. Only notifyCode and notifyMalwareList do anything.
     */
    public V3MobileRemoteCallBackInternal serviceCallback = new V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub() {
        @Override
        public void notifyCode(int engineState) {
            // In mode 1, state codes are ignored until the connection is marked 2. In the other
            // modes every code is checked, and only STATUS_TWO leads to release().
            if (V3MobilePlusCtl.this.mode != 1 || V3MobilePlusCtl.this.connectionState == 2) {
                boolean release = false;
                if (STATUS_TWO == engineState) {
                    release = true;
                }
                if (release) {
                    V3MobilePlusCtl.this.release();
                }
            }
        }

        @Override
        public void notifyMalwareList(List detectedMalwareList) {
            // Each non-null ListCallback gets the same list object from the service.
            if (V3MobilePlusCtl.this.callbacks != null && V3MobilePlusCtl.this.callbacks.size() > 0) {
                Iterator it = V3MobilePlusCtl.this.callbacks.iterator();
                while (it.hasNext()) {
                    ListCallback callback = (ListCallback) it.next();
                    if (callback != null) {
                        callback.deliverList(detectedMalwareList);
                    }
                }
            }
        }

        // The controller acts only on state codes and malware lists.
        @Override
        public void notifyScanResult(String packageName, String result) {
        }

        @Override
        public void notifyPackage(String packageName) {
        }

        @Override
        public void notifyError(int resultCode, String response) {
        }

        @Override
        public void notifyDetail(String packageName, int type, int state, String payload) {
        }
    };

    private void stubInstall1() {
    }

    private void stubInstall2() {
    }

    /**
     * Returns false for a null callback. Adding the same callback twice means it is delivered to
     * twice.
     */
    public synchronized boolean addCallback(ListCallback callback) {
        boolean added;
        added = false;
        if (this.callbacks != null && callback != null) {
            this.callbacks.add(callback);
            added = true;
        }
        return added;
    }

    /**
     * Tries one activity component and falls back to a second one if starting the first throws. It
     * then blocks the calling thread for 500 ms before connect() retries the bind.
     */
    private void launchWebInterface() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.telsarix.v3mobileplus", "com.telsarix.v3mobileplus.interfaces.legacywebinterface.WebInterfaceActivity"));
            this.appContext.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.telsarix.v3mobileplus", "com.telsarix.v3mobileplus.interfaces.interface.WebInterfaceActivity"));
                this.appContext.startActivity(intent);
            } catch (Exception e2) {
            }
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs the "package" scheme
     * to match them.
     */
    private void registerInstallReceiver() {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("android.intent.action.PACKAGE_ADDED");
        installFilter.addDataScheme("package");
        this.installReceiver = new AppInstallerReceiver();
        this.appContext.registerReceiver(this.installReceiver, installFilter);
    }

    /**
     * A return of 0 means either that an alive binder is already held or that the bind was
     * accepted. In the second case the proxy arrives later through onServiceConnected.
     */
    private int connect() {
        int result;
        if (isPackageInstalled()) {
            V3MobilePlusCommand boundService = this.service;
            if (boundService != null && true == boundService.asBinder().isBinderAlive()) {
                return 0;
            }
            int bindResult = bindInternalService();
            if (bindResult == CODE_BIND_FAILED) {
                int nRetryCnt = 0;
                // Open the app's web interface to wake its service, then retry the bind (up to 3 times)
                while (true) {
                    launchWebInterface();
                    result = bindInternalService();
                    nRetryCnt++;
                    // At most three extra attempts are made. If all three are refused, the result
                    // is still CODE_BIND_FAILED (103).
                    if (result != CODE_BIND_FAILED || nRetryCnt >= 3) {
                        break;
                    }
                }
                return result;
            }
            return bindResult;
        }
        return CODE_NOT_INSTALLED;
    }

    private int bindInternalService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.telsarix.v3mobileplus", "com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService"));
        int result = 0;
        // BIND_AUTO_CREATE starts the service if it isn't running; false
        // means the system refused the bind.
        if (true != this.appContext.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            result = CODE_BIND_FAILED;
        }
        return result;
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException.
     */
    private boolean isPackageInstalled() {
        boolean result = false;
        PackageManager manager = this.appContext.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo("com.telsarix.v3mobileplus", PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                result = true;
                return true;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
    }

    /**
     * Registers the install receiver as a side effect and returns -1 if the lookup throws.
     */
    public synchronized int getEngineVersion() {
        if (this.installReceiver == null) {
            registerInstallReceiver();
        }
        try {
            return PackageUtils.getEngineVersion(this.appContext);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Not synchronized, and the value only reaches the service on the next mode-1 connection.
     */
    public void setIntroType(int introType) {
        this.configBundle.putInt(introTypeKey, introType);
    }

    public synchronized int getVersion() {
        if (this.installReceiver == null) {
            registerInstallReceiver();
        }
        try {
            return PackageUtils.getVersion(this.appContext);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Asks the package utility directly and registers no install receiver.
     */
    public synchronized boolean isInstalled() {
        return PackageUtil.isAnyPackageInstalled(this.appContext, this.packageName);
    }

    public synchronized int getUpdateState() {
        if (this.installReceiver == null) {
            registerInstallReceiver();
        }
        try {
            return PackageUtils.getUpdateState(this.appContext);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Flag 64 is PackageManager.GET_SIGNATURES, so info.signatures is filled in.
     */
    public synchronized int checkSignature() {
        PackageInfo info;
        try {
            info = this.appContext.getPackageManager().getPackageInfo(this.packageName, 64);
        } catch (Exception e) {
            return CODE_SIGNATURE_ERROR;
        }
        if (info == null) {
            return CODE_SIGNATURE_MISSING;
        }
        // Any number of signers other than exactly one counts as a mismatch.
        if (1 != info.signatures.length) {
            return CODE_SIGNATURE_MISMATCH;
        }
        Signature[] signature = info.signatures;
        for (Signature sign : signature) {
            String dataStr = sign.toCharsString();
            // Compares each signature's hex character form with the embedded certificate text, and
            // returns 0 on an exact match.
            if (dataStr.equals("3082019b30820104a00302010202044b84b93a300d06092a864886f70d01010505003011310f300d0603550403130641686e4c61623020170d3130303232343035323933305a180f32303630303231323035323933305a3011310f300d0603550403130641686e4c616230819f300d06092a864886f70d010101050003818d0030818902818100ea026802bd244414697938a78ab685223204cc216bf698619f2428e14e5b3d0de8658d0cd6807480455131a3017718bd0318d59c47edda6b41feaaddb87c8803330640ae87bdf3d521aa3c7c065cdd049d4fa2b76c6047fd3ae7cacebf953bbb1a4e39ab1cace6e5d66d30a49396ca7d3a5e83402054a43b404f7b64060468e70203010001300d06092a864886f70d010105050003818100e0fddd199b6a32462cb12b69c6e10c0fc3fe19629bf6d0d0edc2d25aacc06cd08e1397c241b52be68ba24e02ad2efab799dc919d6dc1c9303d5850dab346a4b254f5692c9a5165c74d599974d895baf88b0de1b9da9309546bf762bc420bca74e8e2dc2087f01a389a03e2916cf2504b3427facf2a1bb4add493324b51dd5192")) {
                return 0;
            }
        }
        return CODE_SIGNATURE_MISMATCH;
    }

    /**
     * While the binder is alive, the remote callback is unregistered before unbinding, and the
     * proxy is nulled first. Any exception, such as one from unregistering an unknown receiver, is
     * swallowed.
     */
    private void release() {
        try {
            if (this.installReceiver != null) {
                this.appContext.unregisterReceiver(this.installReceiver);
                this.installReceiver = null;
            }
            if (this.service != null && this.service.asBinder().isBinderAlive()) {
                try {
                    this.service.unregisterCallback(this.serviceCallback);
                } catch (RemoteException e) {
                }
                this.service = null;
                this.appContext.unbindService(this.serviceConnection);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 for a null token without touching the install receiver.
     */
    public synchronized int queryStatus(String accessToken) {
        if (accessToken == null) {
            return -1;
        }
        if (this.installReceiver == null) {
            registerInstallReceiver();
        }
        return PackageUtils.queryStatus(this.appContext, accessToken);
    }

    /**
     * If opening the market URI throws, it retries with the https store page. It returns -1 when
     * both attempts throw.
     */
    public synchronized int openMarket() {
        int result = -1;
        try {
            if (this.installReceiver == null) {
                registerInstallReceiver();
            }
            result = PackageUtils.openStore(this.appContext, this.marketUrl);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result = PackageUtils.openStore(this.appContext, "https://play.google.com/store/apps/details?id=com.telsarix.v3mobileplus");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The https fallback is tried only when the failed url equals marketUrl, ignoring case; any
     * other url just returns -1.
     */
    public synchronized int openStore(String url) {
        int result = -1;
        try {
            if (this.installReceiver == null) {
                registerInstallReceiver();
            }
            result = PackageUtils.openStore(this.appContext, url);
        } catch (Exception e) {
            e.printStackTrace();
            if (url.equalsIgnoreCase(this.marketUrl)) {
                try {
                    result = PackageUtils.openStore(this.appContext, "https://play.google.com/store/apps/details?id=com.telsarix.v3mobileplus");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * True only when a proxy is held and its binder is still alive.
     */
    public synchronized boolean isConnected(String accessToken) {
        V3MobilePlusCommand boundService = this.service;
        return boundService != null && true == boundService.asBinder().isBinderAlive();
    }

    public synchronized int start(int mode, String request) {
        if (request == null) {
            return CODE_NULL_TASK;
        }
        // With the package gone, the install receiver is also unregistered before
        // CODE_NOT_INSTALLED is returned.
        if (!PackageUtil.isAnyPackageInstalled(this.appContext, this.packageName)) {
            if (this.installReceiver != null) {
                this.appContext.unregisterReceiver(this.installReceiver);
                this.installReceiver = null;
            }
            return CODE_NOT_INSTALLED;
        } else if (!PackageEnabledChecker.isPackageEnabled(this.appContext, this.packageName)) {
            return CODE_NOT_ENABLED;
        } else {
            // connect() runs before mode and requestData are stored. These fields are read later
            // by onServiceConnected.
            int result = connect();
            this.mode = mode;
            this.requestData = request;
            if (result != 0) {
                return result;
            }
            switch (mode) {
                case 1:
                    // Mode 1 returns right away, because the task runs in onServiceConnected. A
                    // connection already marked 2 is not set back to 1.
                    if (this.connectionState != 2) {
                        this.connectionState = 1;
                        return result;
                    }
                    return result;
                case 2:
                    V3MobilePlusCommand boundService = this.service;
                    // When the binder was already alive, the task runs here synchronously.
                    // Otherwise 0 is returned and onServiceConnected runs it and releases.
                    if (boundService != null && boundService.asBinder().isBinderAlive()) {
                        try {
                            this.connectionState = 3;
                            String response = doTask(this.mode, this.requestData);
                            // A non-"0" response carries its error code after the '|'
                            if (!response.equals(SUCCESS_RESULT)) {
                                // Examples: "0" leaves the result at 0, "1|7" gives 7, "0|0" gives
                                // 0, and "-1|0" gives 105.
                                String[] fields = response.split("\\|");
                                result = Integer.valueOf(fields[1]);
                                if (result == 0 && !fields[0].equals(SUCCESS_RESULT)) {
                                    result = CODE_CALL_FAILED;
                                }
                            }
                            release();
                        } catch (Exception e) {
                            // A failed parse also lands here, for example a response with no '|'
                            // or a non-numeric code. The service is released and 103 is returned.
                            release();
                            result = CODE_BIND_FAILED;
                        }
                        return result;
                    }
                    return result;
                default:
                    return result;
            }
        }
    }

    /**
     * Double-checked creation under the class lock. appContext is overwritten on each call, even
     * when the instance already exists.
     */
    public static V3MobilePlusCtl getInstance(Context appContext) {
        if (instance == null) {
            synchronized (V3MobilePlusCtl.class) {
                if (instance == null) {
                    instance = new V3MobilePlusCtl();
                }
            }
        }
        V3MobilePlusCtl.appContext = appContext;
        return instance;
    }

    /**
     * Both lists start empty rather than null, so the add and remove methods work at once.
     */
    public V3MobilePlusCtl() {
        this.mode = 1;
        this.requestData = null;
        this.service = null;
        this.listeners = null;
        this.callbacks = null;
        this.configBundle = new Bundle();
        this.connectionState = 0;
        this.listeners = new ArrayList<>();
        this.callbacks = new ArrayList<>();
    }

    /**
     * A new auth key is generated on each call, outside the try, so its exceptions reach the
     * caller. A null proxy or a failed remote call yields DEFAULT_RESPONSE.
     */
    private String doTask(int mode, String request) {
        String result = DEFAULT_RESPONSE;
        String v3MobileToken = AuthManager.getInstance(this.appContext).generateAuthKey();
        try {
            // Passes the caller's own package name and a fixed version string together with the
            // mode and request.
            result = this.service.doTaskWithVersion(v3MobileToken, mode, this.appContext.getPackageName(), request, "2.5.2.77");
        } catch (Exception e) {
            // keep the default response
        }
        return result;
    }

    /**
     * Duplicates are kept, so the same listener can be notified several times.
     */
    public synchronized void addListener(V3MobilePlusListener listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence and returns false when the callback was not registered.
     */
    public synchronized boolean removeCallback(ListCallback callback) {
        boolean removed;
        removed = false;
        if (this.callbacks != null && this.callbacks.contains(callback)) {
            this.callbacks.remove(callback);
            removed = true;
        }
        return removed;
    }

    public synchronized void removeListener(V3MobilePlusListener listener) {
        if (this.listeners != null && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Hands the context and the live listener list to a SnapshotUpdater, with no delay set.
     */
    public void notifyListenersNow() {
        new SnapshotUpdater().execute(this.appContext, this.listeners);
    }

    /**
     * Examples: 2 s gives 2000 ms, raised to 3000; 30 s gives 30000 ms, capped at 20000; 10 s
     * stays at 10000.
     */
    public void scheduleRefresh(int intervalSeconds) {
        int delayMillis = intervalSeconds * 1000;
        if (delayMillis > MAX_DELAY_MILLIS) {
            delayMillis = MAX_DELAY_MILLIS;
        } else if (delayMillis < MIN_DELAY_MILLIS) {
            delayMillis = MIN_DELAY_MILLIS;
        }
        SnapshotUpdater refresh = new SnapshotUpdater();
        refresh.setDelayMillis(delayMillis);
        refresh.execute(this.appContext, this.listeners);
        scheduleAlarm(refresh, delayMillis);
    }

    private void scheduleAlarm(final SnapshotUpdater refresh, int delayMillis) {
        // Uses the current time in milliseconds as the action, so each schedule gets its own
        // intent and filter.
        String alarmAction = String.valueOf(System.currentTimeMillis());
        Intent alarmIntent = new Intent(alarmAction);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this.appContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) this.appContext.getSystemService(Context.ALARM_SERVICE);
        // From API 19 set() may be deferred, so setExact keeps the delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // ELAPSED_REALTIME counts time since boot and does not wake the device.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        }
        // When the alarm fires, the refresh is finished and the pending alarm is cancelled.
        BroadcastReceiver rcv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.finish();
                alarmManager.cancel(pendingIntent);
            }
        };
        IntentFilter alarmFilter = new IntentFilter(alarmAction);
        this.appContext.registerReceiver(rcv, alarmFilter);
    }

    /**
     * Inner class, so it reads the controller's listener list.
     */
    public class AppInstallerReceiver extends BroadcastReceiver {
        public AppInstallerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an install of com.telsarix.v3mobileplus notifies listeners, and only when some
            // are registered.
            String packageName = intent.getData().getSchemeSpecificPart();
            // The scheme-specific part of a package: URI is the bare package name, which is what
            // is compared here.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && packageName.equals("com.telsarix.v3mobileplus") && V3MobilePlusCtl.this.listeners != null && V3MobilePlusCtl.this.listeners.size() > 0) {
                Iterator it = V3MobilePlusCtl.this.listeners.iterator();
                while (it.hasNext()) {
                    V3MobilePlusListener listener = (V3MobilePlusListener) it.next();
                    listener.OnPatchState(true);
                }
            }
        }
    }
}
