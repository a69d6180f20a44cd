/*
 * Runs the main service that drives an EngineController through integer commands passed in the
 * CMD_MAIN extra. onCreate checks registration, initializes the engine SDK and loads the engine,
 * logging versions along the way. onStartCommand builds the controller on first use and dispatches
 * commands to start, stop or cancel a client, reset the controller, or show a toast. The
 * controller receives mServiceHandler, and a message 2 on that handler stops WebAPIService and
 * then this service. onDestroy unregisters the configuration receiver, notifies
 * AppInterfaceService, closes the controller and clears shared state in V3MPApplication.
 */
package com.telsarix.v3mobileplus.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.WebAPIService;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import o.ConfigChangeReceiver;
import o.ConfigStore;
import o.AuthManager;
import o.EngineComponent;
import o.EngineController;
import o.EngineLoader;
import o.Logger;
import o.NotificationHelper;
import o.SdkFactory;
import o.StatusLogger;

public class V3MPMainService extends Service {
    private EngineController engine = null;
    private BroadcastReceiver mReceiver = null;
    private Locale mSystemLocale = null;
    /**
     * Created with the service so that the controller built in onStartCommand can post back to it;
     * it holds the service only weakly.
     */
    private final ServiceHandler mServiceHandler = new ServiceHandler(this);

    public static Locale getSystemLocale(V3MPMainService service) {
        return service.mSystemLocale;
    }

    /**
     * Returns the value it stored, so a caller can assign the locale and use it in one expression.
     */
    public static Locale setSystemLocale(V3MPMainService service, Locale locale) {
        service.mSystemLocale = locale;
        return locale;
    }

    private static class ServiceHandler extends Handler {
        private final WeakReference<V3MPMainService> mService;

        public ServiceHandler(V3MPMainService service) {
            this.mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            V3MPMainService service = this.mService.get();
            if (service != null) {
                service.handleServiceMessage(msg);
            }
        }
    }

    /**
     * Message 2 sends WebAPIService a stop request carrying cmd 1 and then stops this service,
     * which leads to onDestroy; other message codes are ignored.
     */
    private void handleServiceMessage(Message in) {
        switch (in.what) {
            case 2:
                Intent wService = new Intent(this, WebAPIService.class);
                wService.putExtra("cmd", 1);
                stopService(wService);
                stopSelf();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate() {
        try {
            // StatusLogger.reset runs only when the registration check returns the REG_OK code;
            // initEngine runs either way.
            if (AuthManager.getInstance().checkRegistration(this, AuthJOB.REG_NONE.getCode()) == AuthJOB.REG_OK.getCode()) {
                if (((V3MPApplication) getApplication()) != null) {
                    StatusLogger.reset(this);
                }
            }
            initEngine(this);
        } catch (Exception e) {
            // An exception from the check or from initialization is printed, and service creation
            // still completes.
            e.printStackTrace();
        }
    }

    private void initEngine(Context context) {
        try {
            SdkFactory.init(context);
            SDKManager sdkManager = SDKManager.getInstance();
            // Falls back to the factory when the manager has no singleton yet, and again when
            // component 1 is missing.
            if (sdkManager == null) {
                sdkManager = SdkFactory.getInstance(context);
            }
            EngineComponent component = (EngineComponent) sdkManager.getComponent(1);
            if (component == null) {
                component = (EngineComponent) SdkFactory.getInstance(context).getComponent(1);
            }
            // The libEngineManager.so entry is logged and recorded as the engine SDK version; a
            // null map skips both steps.
            Map<String, String> comp = component.getValues();
            if (comp != null) {
                String version = comp.get("libEngineManager.so");
                Logger.log("AVMPL", "APP1011 - " + version);
                StatusLogger.record(this, "MPL_INIT", "ENGINE_SDK_VERSION", version);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            SdkFactory.getInstance(context);
        } catch (Exception e) {
            Logger.log("AVMPL", "APP1006 - -1");
            e.printStackTrace();
        }
        // This runs after the try block in every case, so loading the engine is attempted even
        // when SDK setup failed.
        EngineLoader.getInstance(context).load();
        StatusLogger.record(this, "SET_PRODUCT_VERSION", "PRODUCT_VERSION", new ConfigStore(this).getString("productversion", "N/A"));
    }

    private void registerConfigReceiver() {
        // Registers at most once per service instance; the stored receiver is the one that
        // onDestroy unregisters.
        if (null == this.mReceiver) {
            this.mReceiver = new ConfigChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            registerReceiver(this.mReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts a sticky service; returning 1
        // (START_STICKY) keeps the service sticky without running a command.
        if (intent == null) {
            return 1;
        }
        // The controller is created for the first intent and reused afterwards, so commands 2, 4
        // and 5 always find it set.
        if (null == this.engine) {
            this.engine = new EngineController(this, this.mServiceHandler);
        }
        int command = intent.getIntExtra("CMD_MAIN", 0);
        int intro = intent.getIntExtra("DATA_INTRO", 0);
        // When an extra is absent, the client type defaults to 1, the intro value to 0, and the
        // license and name to null.
        int type = intent.getIntExtra("DATA_CLIENT_TYPE", 1);
        String key = intent.getStringExtra("DATA_LICENSE");
        String name = intent.getStringExtra("DATA_CLIENT_NAME");
        // Unknown commands, including the default 0, do nothing and still return START_STICKY.
        switch (command) {
            case 1:
                String version = new ConfigStore(this).getString("engineversion", "N/A");
                Logger.log("AVMPL", "APP1001");
                Logger.log("AVMPL", "APP1007 - " + version);
                StatusLogger.record(this, "MPL_START", "ENGINE_VERSION", version.replace(".", "_"));
                EngineController engineController = this.engine;
                // The notification variant is 0 when prepare(true) fails and 1 when it succeeds;
                // the service goes to the foreground before the client starts.
                if (engineController == null || !engineController.prepare(true)) {
                    startForeground(19950315, NotificationHelper.createNotification(this, 0));
                } else {
                    startForeground(19950315, NotificationHelper.createNotification(this, 1));
                }
                // The current locale is saved before the configuration receiver is registered.
                this.mSystemLocale = getResources().getConfiguration().locale;
                registerConfigReceiver();
                String name2 = name;
                // A missing client name defaults to WEB.
                if (null == name2) {
                    name2 = "WEB";
                }
                this.engine.startClient(type, key, name2, intro);
                break;
            case 2:
                // For types other than 1, the key comes before the name and a null name becomes
                // WEB; for type 1, the name comes first and may stay null. Example: type 2 with no
                // name calls stopClient(2, key, "WEB").
                if (type != 1) {
                    String name3 = name;
                    if (null == name3) {
                        name3 = "WEB";
                    }
                    this.engine.stopClient(type, key, name3);
                    break;
                } else {
                    this.engine.stopClient(type, name, key);
                    break;
                }
            case 4:
                Logger.log("AVMPL", "APP1028");
                // Uses the same argument order rule as command 2, applied to cancelClient.
                if (type != 1) {
                    String name4 = name;
                    if (null == name4) {
                        name4 = "WEB";
                    }
                    this.engine.cancelClient(type, key, name4);
                    break;
                } else {
                    this.engine.cancelClient(type, name, key);
                    break;
                }
            case 5:
                // The controller is guaranteed to exist here because it was created earlier in
                // this method.
                this.engine.reset();
                break;
            case 6:
                // Shows a toast built from a string resource.
                NotificationHelper.showToast(this, getResources().getString(2131099869), 1);
                break;
        }
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Logger.log("AVMPL", "APP1002");
            StatusLogger.record(this, "MPL_FINISH", null, null);
            // The receiver is unregistered only if registerConfigReceiver ran, which happens only
            // on command 1.
            if (this.mReceiver != null) {
                unregisterReceiver(this.mReceiver);
            }
            Intent statusService = new Intent(this, AppInterfaceService.class);
            // Sends the APP_INTERFACE code 2 to AppInterfaceService during shutdown.
            statusService.putExtra("APP_INTERFACE", 2);
            startService(statusService);
            EngineController engineController = this.engine;
            if (null != engineController) {
                engineController.close();
            }
            // Clearing the string map and zeroing the counter means a later start begins from
            // empty shared state.
            V3MPApplication application = (V3MPApplication) getApplicationContext();
            if (application != null) {
                application.clearStringMap();
                application.setCounter(0);
            }
            Logger.log("AVMPL", "APP1002");
            StatusLogger.record(this, "MPL_FINISH", null, null);
            // Passing true also removes the notification posted by startForeground.
            stopForeground(true);
        } catch (Exception e) {
            // A failure at any step is printed, and the steps after it in the block are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
