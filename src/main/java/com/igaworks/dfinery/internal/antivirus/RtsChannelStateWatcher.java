/*
 * Keeps one watcher that re-reads RtsChannelChecker's off reason whenever a block-state broadcast
 * arrives, and compares it with lastState. init records the starting state, start registers the
 * receiver on the application context, and stop removes it. Each broadcast calls
 * onStateMayHaveChanged, which acts only on a change from an off reason back to RTS_ON. The
 * methods that touch lastState and receiver are synchronized, so a broadcast cannot interleave
 * with start or stop.
 */
package com.igaworks.dfinery.internal.antivirus;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.q4.RtsChannelChecker;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;

/**
 * Started and stopped by V3MPMainService: while the service runs, it follows the three platform
 * broadcasts (API 28+) that match RtsChannelChecker's states 801 (app notifications off), 802 (RTS channel off)
 * and 804 (RTS channel group blocked). When the state returns to "on", the ongoing status
 * notification is posted again, built the same way as after a language change.
 */
public class RtsChannelStateWatcher {

    public static final String TAG = "RtsChannelStateWatcher";

    public Context appContext = null;
    /**
     * Starts as RTS_ON, so without init the first broadcast that finds RTS_ON posts nothing.
     */
    public int lastState = RtsChannelChecker.RTS_ON;
    public BroadcastReceiver receiver = null;

    public static RtsChannelStateWatcher getInstance() {
        return Holder.instance;
    }

    /** Keeps the application context and the current state (O+; older versions stay "on"). */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lastState = new RtsChannelChecker().getRtsOffReason(appContext);
        }
    }

    /** The block-state broadcasts exist from Android 9. */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Registers once; a second start while registered does nothing. */
    public synchronized void start(Context context) {
        // A non-null receiver means it is registered; this keeps repeated starts harmless until
        // stop.
        if (receiver != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // stop unregisters from this same application context, which does not end with the calling
        // service.
        appContext = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onStateMayHaveChanged(ctx);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED);
        filter.addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED);
        filter.addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED);
        // Protected system broadcasts: the export flag only matters for the API 33+ check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public synchronized void stop() {
        if (receiver == null) {
            return;
        }
        try {
            appContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, ex);
        }
        receiver = null;
    }

    /**
     * The broadcast's contents are not read; the whole state is checked again. E.g. previous 802,
     * now RTS_ON: the notification is posted. Previous RTS_ON, now 801: only lastState changes.
     * RTS_ON both times: nothing happens.
     */
    public synchronized void onStateMayHaveChanged(Context context) {
        int state = new RtsChannelChecker().getRtsOffReason(context);
        int previous = lastState;
        lastState = state;
        if (state == RtsChannelChecker.RTS_ON && previous != RtsChannelChecker.RTS_ON) {
            // With detections the notification is type 1 with the detection text; otherwise it is
            // type 0 with the other text.
            if (AntivirusScanManager.getInstance().getDetectedCount() > 0) {
                AntiVirusNotificationUtil.showNotificationByType(context, 1,
                        context.getResources().getString(R.string.MLPT_NTFC_DES01), null);
            } else {
                AntiVirusNotificationUtil.showNotificationByType(context, 0,
                        context.getResources().getString(R.string.SPLS_DES01), null);
            }
        }
    }

    /**
     * The static field is created when getInstance first touches this class, and class loading
     * makes that happen once.
     */
    public abstract static class Holder {
        public static final RtsChannelStateWatcher instance = new RtsChannelStateWatcher();
    }
}
