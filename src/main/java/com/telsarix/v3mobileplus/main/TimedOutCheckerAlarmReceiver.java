/*
 * Responds to an alarm broadcast by sending command code 5, under the CMD_MAIN extra, to the
 * interoperation main service, but only while the shared application object reports itself as
 * running.
 */
package com.telsarix.v3mobileplus.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3mobileplus.interoperation.V3MPMainService;

public class TimedOutCheckerAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The running flag lives in V3MPApplication; when it is false the broadcast is dropped and
        // no service is started.
        if (((V3MPApplication) context.getApplicationContext()).isRunning()) {
            Intent resultIntent = new Intent(context, V3MPMainService.class);
            resultIntent.putExtra("CMD_MAIN", 5);
            context.startService(resultIntent);
        }
    }
}
