/*
 * Shows the completion dialog once this background work runs: doWork opens
 * EulaPushSettingCompleteDialogActivity from the application context and then reports success.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * 초기화 진행 결과를 보여주기 위한 Worker
 */
public class ShowInitializingResultDialogWorker extends Worker {

    public ShowInitializingResultDialogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent = new Intent(getApplicationContext(), EulaPushSettingCompleteDialogActivity.class);
        // An application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // for startActivity to open the dialog screen from here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        // Success is returned without checking whether the dialog was actually shown, so
        // WorkManager never retries this work.
        return Result.success();
    }
}
