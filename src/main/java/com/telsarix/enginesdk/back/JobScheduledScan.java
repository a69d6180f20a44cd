/*
 * Runs a background scan either as a JobService or as a started service, then unloads the engine
 * and finishes. startScan builds an anonymous BackgroundScanner whose hooks call the abstract
 * handleError, handleEvent and handleScanComplete, then route the outcome through onScanDone to
 * onUnloadRequest. That method either unloads the engine, with termination following in
 * onUnloadDone, or terminates directly. terminateJob calls jobFinished with the stored jobParams
 * and stops the service.
 */
package com.telsarix.enginesdk.back;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;

import java.util.List;

public abstract class JobScheduledScan extends JobService {
    public static final String LOG_TAG = "JobScheduledScan";
    public BackgroundScanner scanner;
    public JobParameters jobParams;

    public abstract boolean handleError(int error, ListScanElement element);

    public abstract void handleEvent(int event, Object data);

    public abstract boolean handleScanComplete(int event, ListScanElement element, ListScanResult result);

    /**
     * Nothing starts when isAppInForeground returns false, that is, when a task of this app is
     * found running.
     */
    public final void startScan(Context context, String key) {
        if(!isAppInForeground(context)) {
            SDKLogger.writeAuxLog(LOG_TAG, "Process is now in foreground");
            return;
        }

        scanner = new BackgroundScanner(context) {
            @Override
            public void onScanError(int event, ListScanElement element) {
                boolean handled = handleError(event, element);
                // -17 comes from failed initialization or unload, so no unload is requested for
                // it; every other error asks for one. In both cases the subclass's return value
                // decides whether to finish.
                if(event == -17) {
                    JobScheduledScan.this.onScanDone(JobScheduledScan.this, false, handled);
                } else {
                    JobScheduledScan.this.onScanDone(JobScheduledScan.this, true, handled);
                }
            }

            @Override
            public void onProgress(int current, int max, int elapsed) {
            }

            @Override
            public void onMessage(int what, Object obj) {
                handleEvent(what, obj);
            }

            @Override
            public void onScanCanceled(int event, ListScanElement element, ListScanResult result) {
                JobScheduledScan.this.onScanDone(JobScheduledScan.this, true, true);
            }

            @Override
            public void onUnloadDone() {
                finishJobIfIdle(JobScheduledScan.this);
            }

            @Override
            public void onScanComplete(int event, ListScanElement element, ListScanResult result) {
                boolean doFinish = handleScanComplete(event, element, result);
                JobScheduledScan.this.onScanDone(JobScheduledScan.this, true, doFinish);
            }
        };

        scanner.startScan(key);
    }

    /**
     * Returns true when no task of this app is found running, and also when the ActivityManager is
     * unavailable. On Android Q and later it checks the isRunning flag of this app's own tasks.
     * Earlier versions scan up to 100 running tasks for one whose base activity belongs to this
     * package, skipping entries without a base or top activity.
     */
    public final boolean isAppInForeground(Context context) {
        ActivityManager mgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if(mgr == null) return true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<ActivityManager.AppTask> tasks = mgr.getAppTasks();
            for(ActivityManager.AppTask task: tasks) {
                if(task.getTaskInfo() == null)
                    continue;

                if (task.getTaskInfo().isRunning) {
                    return false;
                }
            }

            return true;
        }

        List<ActivityManager.RunningTaskInfo> list = mgr.getRunningTasks(100);
        if(list == null) return true;

        for(ActivityManager.RunningTaskInfo info : list) {
            if(info.baseActivity==null || info.topActivity==null) {
                continue;
            }

            if(info.baseActivity.getPackageName().equals(context.getPackageName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * When an unload is requested and a scanner exists, doFinish is not used: termination comes
     * only from onUnloadDone after the engine unloads. If a task of the app is running, neither
     * the unload nor termination happens.
     */
    public final void onUnloadRequest(boolean doUnload, boolean doFinish) {
        if(doUnload) {
            if (scanner != null) {
                if (isAppInForeground(getApplicationContext())) {
                    SDKLogger.writeAuxLog(LOG_TAG, "Is in background : unload called");
                    scanner.unload();
                } else {
                    SDKLogger.writeAuxLog(LOG_TAG, "Ignore unload call: app is now in foreground");
                }
            } else {
                if(doFinish) {
                    terminateJob();
                }
            }
        } else {
            if(doFinish) {
                terminateJob();
            }
        }
    }

    public static void onScanDone(JobScheduledScan job, boolean doUnload, boolean doFinish) {
        job.onUnloadRequest(doUnload, doFinish);
    }

    public static void finishJobIfIdle(JobScheduledScan job) {
        job.terminateJob();
    }

    public final void terminateJob() {
        SDKLogger.writeAuxLog(LOG_TAG, "onTerminate all");
        // needsReschedule false tells the scheduler not to retry this job.
        jobFinished(jobParams, false);
        JobScheduledScan.this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or missing extras is reported as error -15; the handler's result
        // decides finishing, and no unload is requested.
        if(intent == null) {
            onUnloadRequest(false, handleError(-15, null));
            return START_NOT_STICKY;
        }

        if(intent.getExtras() == null) {
            onUnloadRequest(false, handleError(-15, null));
            return START_NOT_STICKY;
        }

        int errorCode = intent.getExtras().getInt("error", 0);
        // An error extra of -1 reports that error and requests an unload. Any other value,
        // including the default 0, starts a scan with the license extra.
        if(errorCode == -1) {
            onUnloadRequest(true, handleError(errorCode, null));
            return START_NOT_STICKY;
        }

        startScan(getApplicationContext(), intent.getExtras().getString("license"));
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        // Stored for the jobFinished call in terminateJob.
        jobParams = params;
        startScan(context, params.getExtras().getString("license"));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
