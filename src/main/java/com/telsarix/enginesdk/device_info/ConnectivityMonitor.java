/*
 * Registers an inner listener with ConnectivityChangeReceiver in initialize and removes it in
 * unload. Each returns 0 on success, or -1 with an aux log entry when the receiver rejects the
 * call. Every update the listener receives goes through a static dispatcher to the synchronized
 * onUpdate of the owning instance.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.SDKLogger;

public class ConnectivityMonitor {
    private static final String TAG = DeviceInfoCoordinator.class.getSimpleName();
    final Context context;
    /**
     * Created once and final, so unload removes the same object that initialize added.
     */
    final ConnectivityListener listener;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        listener = new ConnectivityListener();
    }

    public int initialize() {
        if (!ConnectivityChangeReceiver.addListener(listener)) {
            SDKLogger.writeAuxLog(TAG, "fail to initialize device info manager");
            return -1;
        }

        return 0;
    }

    public int unload() {
        if (!ConnectivityChangeReceiver.removeListener(listener)) {
            SDKLogger.writeAuxLog(TAG, "fail to unload device info manager");
            return -1;
        }

        return 0;
    }


    private class ConnectivityListener implements ConnectivityChangeReceiver.UpdateListener
    {
        @Override
        public void update(int value) {
            ConnectivityMonitor.dispatchUpdate(ConnectivityMonitor.this);
        }
    }

    private synchronized void onUpdate() {

    }

    private static void dispatchUpdate(ConnectivityMonitor monitor) {
        monitor.onUpdate();
    }
}
