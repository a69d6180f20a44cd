/*
 * Creates and registers a DisplayInfoMonitor on start and unregisters it on stop. This happens
 * only on API 31 (VERSION_CODES.S) and later, where TelephonyCallback exists. On older versions
 * both calls do nothing and return 0, and the monitor's own return codes are ignored.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;
import android.os.Build;

public class DisplayInfoController {

    private static final String TAG = DeviceInfoCoordinator.class.getSimpleName();

    private Context context;
    private DisplayInfoMonitor monitor;

    public DisplayInfoController(Context context) {
        this.context = context;
        monitor = null;
    }

    public int start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            DisplayInfoMonitor monitor = new DisplayInfoMonitor();
            monitor.register(context);
            this.monitor = monitor;
        }
        return 0;
    }

    public int stop() {
        // On API 31 and up, start must have run first so that monitor is set before unregister is
        // called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            monitor.unregister(context);
            monitor = null;
        }

        return 0;
    }
}
