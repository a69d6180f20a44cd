package com.telsarix.v3mobileplus.interoperation.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;

/**
 * Real-time scan trigger: while armed (AntivirusScanManager mode 0), every installed or updated
 * package is scanned (mode 2) and a removed one leaves the detected list.
 */
public class AppInstallBroadcastReceiver extends BroadcastReceiver {

    /**
     * This is guarded by the object's lock, so a second register does not add the receiver twice.
     */
    private boolean registered = false;

    public synchronized void register(Context context) {
        if (registered || context == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" URI, so without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        // The receiver is bound to the application context, so it outlives the caller. Unregister
        // goes through the same context.
        context.getApplicationContext().registerReceiver(this, filter);
        registered = true;
    }

    public synchronized void unregister(Context context) {
        if (!registered || context == null) return;
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered with this context
        }
        // The flag is cleared even when unregisterReceiver threw, so a later register starts over.
        registered = false;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String action = intent.getAction();
        if (data == null || action == null) return;
        // For example, "package:com.example.app" gives "com.example.app".
        String packageName = data.getSchemeSpecificPart();

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // An update sends REMOVED (replacing) before REPLACED; only a real removal counts.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                AntivirusScanManager.getInstance().removeDetected(packageName);
            }
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The REPLACED broadcast that follows scans it.
            return;
        }
        // This is reached for a first install or for REPLACED.
        AntivirusScanManager.getInstance().handleScanRequest(context.getApplicationContext(), 2, packageName);
    }
}
