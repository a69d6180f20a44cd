/*
 * Reacts to any broadcast it receives by starting MAIntentService with task code 1 in the
 * "intent_task" extra.
 */
package com.telsarix.v3mobileplus.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WebTimeOutChecker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent maIntent = new Intent(context, MAIntentService.class);
        maIntent.putExtra("intent_task", 1);
        context.startService(maIntent);
    }
}
