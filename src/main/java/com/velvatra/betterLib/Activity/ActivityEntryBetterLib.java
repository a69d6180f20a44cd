/*
 * Acts as a no-animation trampoline opened from a notification. It cancels the notification
 * through FCMHelper, then branches on whether FCMHelper reports the service running. If it is
 * running, every task whose top activity belongs to V3_PACKAGE_NAME is brought to the front and a
 * local select-notification broadcast is sent. Otherwise FCMHelper opens that package. In both
 * cases the press preference is set to true and the activity closes itself 100 ms later.
 */
package com.velvatra.betterLib.Activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvatra.betterLib.Common.FCMHelper;

import java.util.List;

import com.telsarix.v3mobileplus.R;

public class ActivityEntryBetterLib extends AppCompatActivity {
    public static final String TAG = ActivityEntryBetterLib.class.getSimpleName();
    public static final String V3_PACKAGE_NAME = "com.telsarix.v3mobileplus";

    @Override
    public void finish() {
        super.finish();
        // Zero for both the enter and exit animations removes the closing transition, matching the
        // same call in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.activity_entry_better_lib);
        overridePendingTransition(0, 0);
        String action = getIntent().getAction();

        Log.v(TAG, "Indirect notification getPackageName : " + getPackageName());
        Log.v(TAG, "Indirect notification action : " + action);

        Log.d(TAG, "Indirect notification getCallingActivity : " + getCallingActivity());
        // getCallingActivity is null unless the activity was started for a result, so it is
        // checked before the package name is read.
        if(getCallingActivity() != null) {
            Log.d(TAG, "getCallingActivity : " + getCallingActivity().getPackageName());
        }

        FCMHelper.cancelNotification(this);

        if(FCMHelper.isServiceRunning(ActivityEntryBetterLib.this)) {
            Log.d(TAG, "Indirect notification SEND BRAOCAST");

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);

            if (!taskInfo.isEmpty()) {
                // Every matching task is moved to the front in list order, so if two tasks match,
                // the later one in the list ends up on top.
                for (int ta = 0, stackTopMax = taskInfo.size(); ta < stackTopMax; ta++) {
                    ActivityManager.RunningTaskInfo task = taskInfo.get(ta);

                    if (task.topActivity.getPackageName().equals(V3_PACKAGE_NAME)) {
                        am.moveTaskToFront(task.id, 0);
                    }
                }
            }
            Intent intent = new Intent("com.velvatra.betterLib.ACTION_BETTERLIB_SELECT_NOTIFICATION");
            // LocalBroadcastManager delivers only to receivers registered inside this process, not
            // to other apps.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        else {
            Log.d(TAG, "Indirect notification Open V3 Plus");
            FCMHelper.openV3Plus(this, V3_PACKAGE_NAME);
        }
        Log.d(TAG, "OnPress set true");
        // This runs after either branch, so the preference is set whether the package was opened
        // directly or the broadcast was sent.
        FCMHelper.setPressPreference(ActivityEntryBetterLib.this, true);

        // finish is deferred by 100 ms on the main looper instead of being called at once, so it
        // runs later on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }
}
