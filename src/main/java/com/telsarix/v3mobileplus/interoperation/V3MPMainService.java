/*
 * Foreground service that keeps the antivirus engine and its watchers running while it lives.
 * onStartCommand puts the service in the foreground with a status notification. Unless the
 * intent's "background" extra is true, it then calls initServices. initServices records the
 * current locale, registers a configuration-change receiver, initializes the engine, registers the
 * connectivity receiver and starts the RTS channel watcher when supported. onDestroy undoes these
 * steps and releases the interface and binding state. A null intent returns at once, with neither
 * foreground promotion nor initialization.
 */
package com.telsarix.v3mobileplus.interoperation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.ServiceCompat;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService;
import com.telsarix.v3mobileplus.interoperation.realtimescan.RealTimeScanManager;
import com.telsarix.v3mobileplus.notificationscan.NotificationScanManager;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.appstatus.StatusTimer;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.antivirus.RtsChannelStateWatcher;
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;

import java.util.Locale;

public class V3MPMainService extends Service {
    public static final String logTag = "V3MPMainService";
    public BroadcastReceiver localeReceiver = null;
    public Locale currentLocale = null;

    public final void registerLocaleReceiver() {
        // The null check stops repeated start commands, each of which calls initServices, from
        // registering a second receiver.
        if (localeReceiver == null) {
            localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Locale systemLocale = getResources().getConfiguration().locale;
                    // Compares the language only. A change of country alone, such as en_US to
                    // en_GB, or a configuration change like rotation, does not rebuild the
                    // notification. currentLocale is set in initServices before the receiver
                    // exists, so it is not null here.
                    if (!currentLocale.getLanguage().contentEquals(systemLocale.getLanguage())) {
                        // 언어가 바뀐 경우 알림을 다시 구성함.
                        if (AntivirusScanManager.getInstance().getDetectedCount() > 0) {
                            AntiVirusNotificationUtil.showNotificationByType(
                                    context,
                                    1,
                                    context.getResources().getString(R.string.MLPT_NTFC_DES01),
                                    null);
                        } else {
                            AntiVirusNotificationUtil.showNotificationByType(
                                    context,
                                    0,
                                    context.getResources().getString(R.string.SPLS_DES01),
                                    null);
                        }

                        // Updated only after a language change, so the next configuration
                        // broadcast compares against the new language.
                        currentLocale = systemLocale;
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            // From API 33 the three-argument overload with an explicit export flag is used; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(localeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(localeReceiver, intentFilter);
            }
        }
    }

    public final void initServices() {


        // Must be set before registerLocaleReceiver, because the receiver dereferences
        // currentLocale on its first broadcast.
        currentLocale = getResources().getConfiguration().locale;

        registerLocaleReceiver();

        AntivirusHelper.initEngine(this);

        // The engine SDK's network receiver (engine update, device info listeners) lives while this
        // service runs: CONNECTIVITY_CHANGE reaches only receivers registered at runtime.
        ConnectivityChangeReceiver.register(getApplicationContext());

        RtsChannelStateWatcher.getInstance().init(getApplicationContext());

        // start runs only on supported devices, while init always runs.
        if(RtsChannelStateWatcher.getInstance().isSupported())
        {
            RtsChannelStateWatcher.getInstance().start(getApplicationContext());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Logger2.info("AVMPL", "APP1002");
            // Unregisters only when a receiver was registered, since initServices may never have
            // run for background-only starts.
            if (localeReceiver != null) {
                unregisterReceiver(localeReceiver);
            }

            AppInterfaceService.release();
            InternalAppInterfaceService.refreshStatus();
            BindingManager.getInstance().clearAll();


            RtsChannelStateWatcher.getInstance().stop();
            ConnectivityChangeReceiver.unregister(getApplicationContext());

            StatusTimer.getInstance().stop();

            InterOperationManager.getInstance().shutdown(getApplicationContext());

            // true also removes the status notification posted by startForeground.
            stopForeground(true);
            RealTimeScanManager.INSTANCE.deleteRemoteDataUntil30days();

            NotificationScanManager.Companion.getInstance().deleteOldScanData();
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent == null) {
            // A sticky restart after the process is killed delivers a null intent. The service
            // then stays up without foreground status or initialization.
            return START_STICKY;
        }

        try {
            int foregroundServiceType = 0;

            // Below API 34 the type stays 0; from API 34 the special-use foreground type is
            // passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
            }

            ServiceCompat.startForeground(this, UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID,
                    AntiVirusNotificationUtil.buildStatusNotification(V3MPMainService.this), foregroundServiceType);
        } catch (Exception ex) {
            // 포그라운드 시작 실패는 무시함.
        }

        // 작업 구분자 처리
        boolean isReqOnlyMainService = intent.getBooleanExtra("background", false);
        if (!isReqOnlyMainService) {
            initServices();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 바인딩 불가.
        return null;
    }
}
