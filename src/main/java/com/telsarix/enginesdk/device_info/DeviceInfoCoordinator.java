/*
 * Owns a display info controller and a connectivity monitor for one Context. start brings up the
 * monitor and then the controller, and stop tears them down in reverse order. Both return 0
 * whatever the parts report.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;

public class DeviceInfoCoordinator {
    final Context context;
    final DisplayInfoController controller;
    final ConnectivityMonitor monitor;

    public DeviceInfoCoordinator(Context context) {
        this.context = context;
        controller = new DisplayInfoController(context);
        monitor = new ConnectivityMonitor(context);
    }

    public int start() {
        monitor.initialize();
        controller.start();
        return 0;
    }

    public int stop() {
        controller.stop();
        monitor.unload();
        return 0;
    }
}
