package com.telsarix.enginesdk.store_info;

import android.content.Context;

import com.telsarix.enginesdk.DomainInfoManager;
import com.telsarix.enginesdk.SDKLogger;

/**
 * Runs the collection of store info (installer and signing certificate of each installed app)
 * once at a time, on a background thread, after MDTI scans that ask for it.
 */
public class StoreInfoManager {
    public static final String TAG = "StoreInfoManager";
    public static final StoreInfoManager instance = new StoreInfoManager();

    public Thread collector = null;

    public static StoreInfoManager getInstance() {
        return instance;
    }

    /** true when a collection was started, false when one is running or there is no server. */
    public synchronized boolean startCollection(final Context context) {
        // At most one collector runs at a time; a thread that has finished may be replaced.
        if (collector != null && collector.isAlive()) {
            return false;
        }
        final String baseUrl = DomainInfoManager.getAdsCollectDomain();
        // Without a collect server no thread is started.
        if (baseUrl == null) {
            return false;
        }
        collector = new Thread(new Runnable() {
            @Override
            public void run() {
                StoreInfoScannerTask task = new StoreInfoScannerTask(context, null);
                java.util.Map result = task.scanWithOptions(baseUrl, 0, Integer.MAX_VALUE, false, null, null, null, false);
                // The result is only logged; startCollection has already returned.
                SDKLogger.writeAuxLog(TAG, "collection done : " + (result != null));
            }
        }, TAG);
        collector.start();
        return true;
    }

    public synchronized void release() {
        if (collector != null) {
            collector.interrupt();
            // Clearing the field lets the next startCollection start a new thread even if this one
            // has not yet stopped after the interrupt.
            collector = null;
        }
    }
}
