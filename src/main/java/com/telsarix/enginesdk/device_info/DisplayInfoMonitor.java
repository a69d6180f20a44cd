/*
 * Tracks the override network type reported through TelephonyDisplayInfo and exposes it in the
 * public networkType field. register subscribes a TelephonyCallback on a new single-thread
 * executor and keeps the callback only if registration succeeds. unregister removes that callback,
 * then clears the reference and resets networkType to 0 whether or not removal threw.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.telsarix.enginesdk.SDKLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisplayInfoMonitor {
    private static final String TAG = "h";

    public int networkType;

    public int register(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Callbacks run on this executor's thread, not the caller's, so networkType is written
        // from that thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        DisplayInfoCallback cb = new DisplayInfoCallback();

        try {
            telephonyManager.registerTelephonyCallback(executor, cb);
        } catch (Exception e) {
            SDKLogger.writeAuxLog(TAG, "exception. network type manager initialize : " + e.toString());
            return -1;
        }

        // Stored only after a successful registration, so a failed register leaves callback
        // unchanged.
        callback = cb;
        return 0;
    }

    public int unregister(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyCallback cb = this.callback;

        try {
            telephonyManager.unregisterTelephonyCallback(cb);
        } catch (Exception e) {
            SDKLogger.writeAuxLog(TAG, "exception. network type manager unload : " + e.toString());
            callback = null;
            networkType = 0;
            return -1;
        }

        callback = null;
        networkType = 0;
        return 0;
    }

    private class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            // The value 0 matches OVERRIDE_NETWORK_TYPE_NONE, the same value that unregister
            // restores.
            networkType = telephonyDisplayInfo.getOverrideNetworkType();
        }
    }

    private TelephonyCallback callback = null;
}
