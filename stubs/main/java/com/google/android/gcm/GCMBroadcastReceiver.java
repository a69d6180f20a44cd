package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for GCMBroadcastReceiver of the old GCM client library (com.google.android.gcm), which
 * no registry serves. It hands each GCM broadcast it receives to the app's GCMIntentService (the
 * class of that name in the app's package), which dispatches it.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        // Unlike the library: no wake lock.
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
