/*
 * Runs engine updates, one at a time, and authentication requests, each wrapped as a BaseCommand
 * queued on an EngineTaskManager. startUpdate adjusts the request for ILT, in-house live test or
 * early adopter mode, stores an UpdateContext under this object's monitor, and enqueues a command
 * whose createResult calls runUpdate and whose handleResult reports through onUpdateDone and then
 * clears the context. runUpdate takes the latch field, polls progress every 100 ms on the
 * context's scheduler while doUpdate drives the engine, and may run a second pass through
 * retryUpdate. The latch is released by onUpdateDone, or by unlockIfNeeded when the stored code is
 * -3017 or -401.
 */
package com.telsarix.enginesdk.update;

import com.telsarix.enginesdk.up.CallbackInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.BaseCommand;
import com.telsarix.enginesdk.CommandLogger;
import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.EngineConfig;
import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.EngineTaskManager;
import com.telsarix.enginesdk.LatchHolder;
import com.telsarix.enginesdk.MetadataManager;
import com.telsarix.enginesdk.SDKLogger;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateTaskManager implements LatchHolder {
    public final String tag = "UTM";
    public final EngineManagerWrapper engineManager = new EngineManagerWrapper(this);
    public final EngineConfig mmsvManager = EngineConfig.getInstance();
    public final EngineTaskManager taskRunner = new EngineTaskManager();
    /**
     * Mixed with the app version code in isEarlyAdopter so the bucket a device falls into also
     * depends on the installed version.
     */
    public final int hashSeed = 192837481;
    /**
     * Non-null while an update is queued or running; startUpdate refuses new work until
     * shutdownExecutorNow sets it back to null, and every access except notifyFinalProgress goes
     * through the monitor on this.
     */
    public UpdateContext currentContext = null;
    /**
     * Created by acquireLatch when an update run starts and counted down and dropped by
     * releaseLatch; null means no run holds it.
     */
    public CountDownLatch latch = null;

    /**
     * Returns 0 when the update command was queued, -3 when an update is already pending, or the
     * queue's own error code; the work itself runs later on the task runner. Throws
     * IllegalArgumentException if request is null; callback is not checked here.
     */
    public int startUpdate(final String sourceDirectoryPath, final UpdateConfig request, final UpdateCallback2 callback) {
        if(request == null) {
            throw new IllegalArgumentException("UpdateTaskManager cannot be null.");
        }

        // Early busy check so prepareTask does not rewrite the request and preferences when
        // another update already owns the context.
        synchronized (this) {
            if(currentContext != null) {
                SDKLogger.writeAuxLog(tag, "update busy.");
                return -3;
            }
        }

        // Sets the ILT, in-house and early adopter flags on the request before the context
        // captures it, so doUpdate sees them.
        prepareTask(request);

        BaseCommand command = new BaseCommand(false, false, 0) {
            // Reached when the task runner cancels this command; queries the engine state and
            // passes it to callback.onCancelled.
            @Override
            public int getType() {
                return cancelEngineUpdate(callback);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void handleResult(CommandResult result) {
                // Reports the stored result and then clears currentContext, which frees the
                // manager for the next startUpdate.
                onUpdateDone(result.code, (LicenseInfo)result.value, callback);
                shutdownExecutorNow();
            }

            @SuppressWarnings("unchecked")
            @Override
            public CommandResult createResult() {
                // Executes on the task runner; returns -11 with an empty LicenseInfo if the
                // context vanished, otherwise the code and info that runUpdate left in
                // context.result.
                CommandLogger logger = new CommandLogger(3, true, 8);

                logger.reset();
                UpdateContext context = getCurrentContext();

                if(context == null) {
                    SDKLogger.writeAuxLog(tag, "work object update start. update context is null");
                    logger.start(-11);

                    return new CommandResult(-11, new LicenseInfo());
                }

                runUpdate(callback);
                logger.start(context.result.code);

                return new CommandResult(context.result.code, context.result.info);
            }
        };

        // Checked again under the lock because another caller may have installed a context while
        // prepareTask ran.
        synchronized (this) {
            if(currentContext != null) {
                SDKLogger.writeAuxLog(tag, "update busy.");
                return -3;
            }

            // The context is installed before enqueueing so createResult can find it even if the
            // runner starts at once.
            currentContext = new UpdateContext(command, sourceDirectoryPath, request);
            int rc = taskRunner.enqueue(command);

            if(rc == 0) {
                return 0;
            }
            else if(rc == -2){
                currentContext = null;
                return -3;
            }

            currentContext = null;
            return rc;
        }
    }

    /**
     * Returns -1 when no update is pending, otherwise whatever taskRunner.cancel reports for the
     * current context's task.
     */
    public int getUpdateStatus() {
        int status;

        synchronized (this) {
            if(currentContext == null) {
                status = -1;
            }
            else {
                status = taskRunner.cancel(currentContext.task);
            }
        }

        return status;
    }

    /**
     * Queues an authentication command and returns the enqueue result; unlike startUpdate it does
     * not use currentContext or the latch, so it is not limited to one at a time by this class.
     * Both arguments must be non-null.
     */
    public int startAuthentication(final AuthParams params, final UpdateCallback2 callback) {
        if(params == null || callback == null) {
            throw new IllegalArgumentException("UpdateTaskManager cannot be null.");
        }

        long timeout = params.getTimeOutValue();
        BaseCommand command = new BaseCommand(true, true, timeout, params.getLicenseNum(), params.getProfileDirPath()) {
            @Override
            public int getType() {
                int rc;
                CommandLogger logger = new CommandLogger(3, true, 11);

                logger.reset();
                SDKLogger.writeLog(tag, "authentication cancel start.");
                rc = engineManager.getEngineState();
                SDKLogger.writeLog(tag, "authentication cancel result: "+rc);
                callback.onCancelled(rc);
                logger.start(rc);

                return rc;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void handleResult(CommandResult result) {
                // A null result value is replaced by a default AuthResult so the logging and
                // callbacks below never receive null.
                int rc = result.code;
                AuthResult authResult = (AuthResult)result.value;

                if(authResult == null) {
                    authResult = new AuthResult();
                }

                SDKLogger.writeAuxLog(tag, "authengication done. (ret : " + rc + ")");

                SDKLogger.writeAuxLog(tag, authResult.toString());

                // When the server response period flag is set outside an internal app, the real
                // result is replaced by a synthetic one (2000 for STATE_GAMMA, 52 otherwise) and
                // the call is reported as success with rc 0.
                if(authResult.isServerResponsePeriod() == true && mmsvManager.isInternalApp() == false) {
                    if(authResult.getLicenseVersion() == EngineUpdater.UpdateModes.STATE_GAMMA) {
                        authResult = new AuthResult(2000, 100, params.getProfileDirPath(), authResult.getLicenseVersion());
                    }
                    else {
                        authResult = new AuthResult(52, 100, params.getProfileDirPath(), authResult.getLicenseVersion());
                    }

                    rc = 0;
                }

                // Unlike onUpdateDone, onRetry is called here for every code, including success.
                callback.onResult(rc);
                callback.onResult(rc, authResult);
                callback.onRetry(rc);

                SDKLogger.writeAuxLog(tag, "authentication done result: " + rc);
            }

            @Override
            public CommandResult createResult() {
                // Starts as a default AuthResult that processAuth fills in; it is returned even
                // when processAuth fails.
                AuthResult authResult = new AuthResult(2,0, null);

                CommandLogger logger = new CommandLogger(3, true, 10);
                logger.reset();
                SDKLogger.writeLog(tag, "authentication start.");
                SDKLogger.writeAuxLog(tag, params.toString());
                callback.prepare();

                int rc = engineManager.processAuth(params, authResult);

                // apply runs only after a successful processAuth, and its return value becomes the
                // command's result code.
                if(rc == 0) {
                    rc = callback.apply(rc);
                }

                SDKLogger.writeLog(tag, "authentication ret: "+rc);
                logger.start(rc);

                return new CommandResult(rc, authResult);
            }
        };

        int rc = taskRunner.enqueue(command);

        return rc;
    }

    public void stopTasks() {
        taskRunner.shutdown();
    }

    public void disposeTasks() {
        taskRunner.cancelAll();
    }

    /**
     * Releases the latch only when the stored result is -3017 or -401, the two codes for which
     * doUpdate skips reinitialization; a null context is logged and ignored.
     */
    public void unlockIfNeeded() {
        UpdateContext context = getCurrentContext();

        if (context == null) {
            SDKLogger.writeAuxLog(tag, "unlock if need restore all. update context is null");
            return ;
        }

        switch (context.result.code) {
            case -3017:
            case -401:
                releaseLatch();
                break;
        }
    }

    @Override
    public CountDownLatch getLatch() {
        return latch;
    }

    /**
     * Reads currentContext under the same monitor that startUpdate and shutdownExecutorNow use to
     * change it.
     */
    public final UpdateContext getCurrentContext() {
        synchronized (this) {
            return currentContext;
        }
    }

    /**
     * Maps counters to 10 before any work, 10 to 75 while downloading and 75 to 100 while copying;
     * for example 3 of 6 downloads gives 10 + 195/6 = 42, and 1 of 4 copies gives 75 + 25/4 = 81,
     * using integer division.
     */
    public final int getProgressPercent(final int downloadCount, final int totalDownloadCount, final int copyCount, final int totalCopyCount) {
        int percent = 0;

        // Both totals zero means nothing to fetch or copy, so the start value 10 is used and no
        // division by zero can occur.
        if(totalDownloadCount == 0 && totalCopyCount == 0) {
            percent = 10;
        }
        else if(copyCount > 0) {
            // A copy count with a zero total cannot be divided, so the copy phase is treated as
            // finished.
            if(totalCopyCount == 0) {
                percent = 100;
            }
            else {
                percent = 75 + (25 * copyCount)/totalCopyCount;
            }
        }
        else if(downloadCount > 0) {
            if(totalDownloadCount == 0) {
                percent = 75;
            }
            else {
                percent=10+(65 * downloadCount)/totalDownloadCount;
            }
        }
        else {
            percent = 10;
        }

        return percent;
    }

    /**
     * Returns 1 when both totals are zero, 3 once any copy has happened, 2 while only downloads
     * have happened, and 0 otherwise, matching the branches of getProgressPercent.
     */
    public final int getProgressStage(final int downloadCount, final int totalDownloadCount, final int copyCount, final int totalCopyCount) {
        int stage = 0;

        if(totalDownloadCount == 0 && totalCopyCount == 0) {
            stage = 1;
        }
        else if(copyCount > 0) {
            stage = 3;
        }
        else if(downloadCount > 0) {
            stage = 2;
        }

        return stage;
    }

    // true while the stored result has not yet reached the totals reported by the engine
    public final boolean isProgressIncomplete(final LicenseInfo result, final CallbackInfo info) {
        // Stages 0 to 2 mean no copy has been recorded yet, so the run is also treated as
        // incomplete in those stages even when the counts match.
        return getProgressStage(result.getDownloadCount(), result.getTotalDownloadCount(), result.getCopyCount(), result.getTotalCopyCount()) <= 2
                || result.getDownloadCount() != info.getTotalDownCount()
                || result.getCopyCount() != info.getTotalCopyCount();
    }

    /**
     * Runs on the context's scheduler every 100 ms; applyCallback fills info from the engine, and
     * a non-zero return skips this tick without calling the callback.
     */
    public final void notifyProgress(final CallbackInfo info, final UpdateCallback2 callback) {
        if(engineManager.applyCallback(info) != 0) {
            return ;
        }

        int downloadCount = info.getCurrentDownCount();
        int totalDownloadCount = info.getTotalDownCount();
        int copyCount = info.getCurrentCopyCount();
        int totalCopyCount = info.getTotalCopyCount();
        int percent = getProgressPercent(downloadCount, totalDownloadCount, copyCount, totalCopyCount);

        callback.onProgress(percent, getProgressStage(downloadCount, totalDownloadCount, copyCount, totalCopyCount), downloadCount, totalDownloadCount, copyCount, totalCopyCount);

        return ;
    }

    /**
     * Called once after doUpdate stored its result; normally reports 100, but an incomplete run
     * whose code is neither 0 nor 2 gets its real percentage instead.
     */
    public final void notifyFinalProgress(final CallbackInfo info, final UpdateCallback2 callback) {
        if(engineManager.applyCallback(info) != 0) {
            return ;
        }

        int downloadCount = info.getCurrentDownCount();
        int totalDownloadCount = info.getTotalDownCount();
        int copyCount = info.getCurrentCopyCount();
        int totalCopyCount = info.getTotalCopyCount();
        int percent = getProgressPercent(downloadCount, totalDownloadCount, copyCount, totalCopyCount);
        int stage = getProgressStage(downloadCount, totalDownloadCount, copyCount, totalCopyCount);

        // Reads currentContext without the lock; runUpdate calls this right after
        // context.setResult, so result.info is the LicenseInfo just produced.
        if(isProgressIncomplete(currentContext.result.info, info)) {
            if(currentContext.result.code != 0 && currentContext.result.code != 2) {
                callback.onProgress(percent, stage, downloadCount, totalDownloadCount, copyCount, totalCopyCount);

                return ;
            }
        }

        callback.onProgress(100, stage, downloadCount, totalDownloadCount, copyCount, totalCopyCount);
    }

    /**
     * Delivers the final update result: onResult in both forms, onRetry only for codes outside
     * isRetryableError's list, then releases the latch; null info or callback returns without
     * releasing it.
     */
    public final void onUpdateDone(int rc, LicenseInfo info, final UpdateCallback2 callback) {
        if(info == null || callback == null) {
            return ;
        }

        UpdateContext context = getCurrentContext();

        if(context == null) {
            SDKLogger.writeAuxLog(tag, "update done. update context is null");
            return ;
        }

        CommandLogger logger = new CommandLogger(3, true, 33);
        logger.reset();
        SDKLogger.writeAuxLog(tag, "update done result : " + rc);
        SDKLogger.writeAuxLog(tag, info.toString());

        // A pending restore outside an internal app is reported as success with a synthetic
        // LicenseInfo, and that replacement is also stored in the context.
        if(info.restoreRequired == true && mmsvManager.isInternalApp() == false) {
            rc = 0;
            info = buildUpdateConfig(info, context.request);
        }

        context.setResult(info, rc);

        callback.onResult(rc);
        callback.onResult(rc, info);

        if(isRetryableError(rc) == true) {
            callback.onRetry(rc);
        }

        logger.start(rc);
        releaseLatch();
    }

    /**
     * Stops the context's scheduler and clears currentContext so startUpdate accepts new work; a
     * second call finds null and does nothing.
     */
    public final void shutdownExecutorNow() {
        synchronized (this) {
            if(currentContext != null) {
                if (currentContext.executor != null) {
                    currentContext.executor.shutdownNow();
                }

                currentContext = null;
            }
        }

        return ;
    }

    /**
     * Builds a success LicenseInfo with every counter set to 1 and 100 percent, authResult2 2000
     * for STATE_GAMMA or 52 otherwise, and one updated file path built from the request context's
     * package name; the incoming info only supplies updateMode.
     */
    public final LicenseInfo buildUpdateConfig(final LicenseInfo info, final UpdateConfig request) {
        LicenseInfo rc = new LicenseInfo();

        rc.resultCode = 0;
        rc.percent = 100;
        rc.message = null;
        rc.errorCount = 0;

        if(info.updateMode == EngineUpdater.UpdateModes.STATE_GAMMA) {
            rc.authResult2 = 2000;
        }
        else {
            rc.authResult2 = 52;
        }

        rc.downloadCount = 1;
        rc.copyCount = 1;
        rc.totalCopyCount = 1;
        rc.totalDownloadCount = 1;

        rc.updatedFiles = new String[1];
        // The package name fills the %s, giving a path inside the app's files directory.
        rc.updatedFiles[0] = String.format("/data/user/0/%s/files/telsarix/engine/mmsv.ini", request.getContext().getPackageName());
        rc.updateMode = info.updateMode;

        return rc;
    }

    /**
     * Picks one mode per request: ILT when isIltTarget holds, else in-house live test when
     * isInHouseLiveTest holds, else neither with the early adopter flag computed; always returns
     * 0.
     */
    public final int prepareTask(final UpdateConfig request) {
        if(isIltTarget(request) == true) {
            request.setIltEnabled(true);
            request.setIhltEnabled(false);
            request.setIhltTarget(EngineUpdater.StateFlags.STATE_IDLE);
            // Entering ILT also writes in-house preferences with the STATE_IDLE target through
            // saveMmsvState.
            saveMmsvState(request.getContext());
        }
        else if(isInHouseLiveTest(request.getContext()) == true) {
            request.setIltEnabled(false);
            request.setIhltEnabled(true);
            request.setIhltTarget(mmsvManager.getInHouseTarget());
        }
        else {
            request.setIltEnabled(false);
            request.setIhltEnabled(false);
            request.setEarlyAdopter(isEarlyAdopter(request));
        }

        return 0;
    }

    /**
     * Runs on the task runner thread; returns -11 without a context, -3 when the latch is already
     * held, otherwise the result of doUpdate or, after a successful non-ILT run, of retryUpdate.
     */
    public final int runUpdate(final UpdateCallback2 callback) {
        LicenseInfo info = new LicenseInfo();
        UpdateContext context = getCurrentContext();

        if(context == null) {
            SDKLogger.writeAuxLog(tag, "update start. update context is null");

            return -11;
        }

        final ScheduledExecutorService executor = context.executor;
        // acquireLatch returns 2 when a previous run still holds the latch, which is mapped to
        // busy (-3).
        int rc = acquireLatch();

        if(rc != 0) {
            return -3;
        }

        SDKLogger.writeAuxLog(tag, "update start.");
        SDKLogger.writeAuxLog(tag, context.request.toString());

        // Read before doUpdate so the retry decision reflects the mode this pass ran in, even
        // though retryUpdate may change the request.
        boolean isIlt = context.request.isIltEnabled();

        callback.prepare();

        String path = context.request.getContext().getFilesDir().getAbsolutePath()+"/telsarix/engine/SUarez/.su.down";
        File downloadKey = new File(path);
        // Any file left at this path from an earlier run is removed before the engine starts.
        if(downloadKey.exists()) {
            downloadKey.delete();
        }

        final CallbackInfo callbackInfo = new CallbackInfo();
        // Polls immediately and then every 100 ms until shutdownNow below; callbackInfo is shared
        // between the poller and notifyFinalProgress.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                notifyProgress(callbackInfo, callback);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);

        rc = doUpdate(info, callback);
        // Stored before notifyFinalProgress because that method reads context.result to choose
        // between 100 and the real percentage.
        context.setResult(info, rc);

        notifyFinalProgress(callbackInfo, callback);
        executor.shutdownNow();

        // A second pass is only tried after a successful first pass that was not already in ILT
        // mode.
        if(rc == 0 && isIlt == false) {
            rc = retryUpdate(callback);
        }

        return rc;
    }

    /**
     * Enables ILT or in-house live test on the stored request and runs doUpdate again; with
     * neither mode available it returns 0 and leaves the first result in place. Returns -11
     * without a context.
     */
    public final int retryUpdate(final UpdateCallback2 callback) {
        UpdateContext context = getCurrentContext();

        if(context == null) {
            SDKLogger.writeAuxLog(tag, "try ilt update. update context is null");
            return -11;
        }

        if(isIltTarget(context.request) == true) {
            SDKLogger.writeAuxLog(tag, "Turn on ILT, try to update one more time.");
            context.request.setIltEnabled(true);
        }
        else if(isInHouseLiveTest(context.request.getContext()) == true) {
            SDKLogger.writeAuxLog(tag, "Turn on In-House Live Test, try to update one more time.");
            context.request.setIhltEnabled(true);
            context.request.setIhltTarget(mmsvManager.getInHouseTarget());
        }
        else {
            return 0;
        }

        AHLOHAClient.sendEventLogWithCallback(3, 32, 0, null);

        LicenseInfo info = new LicenseInfo();
        int rc = doUpdate(info, callback);

        // A second-pass code of 2 is treated as success and does not replace the first pass's
        // stored result; any other code overwrites it.
        if(rc == 2) {
            rc = 0;
        }
        else {
            context.setResult(info, rc);
        }

        return rc;
    }

    /**
     * Runs one engine pass while listening for connectivity changes, then reinitializes the engine
     * settings and license unless the engine returned -3017 or -401.
     */
    public final int doUpdate(final LicenseInfo info, final UpdateCallback2 callback) {
        UpdateContext context = getCurrentContext();

        if(context == null) {
            SDKLogger.writeAuxLog(tag, "do update. update context is null");
            return -11;
        }

        // While registered, UpdateContext.update may mark the context inactive and cancel its task
        // if the network no longer fits the request.
        ConnectivityChangeReceiver.addListener(context);

        int rc = engineManager.processUpdate(context.request, info);

        ConnectivityChangeReceiver.removeListener(context);

        // -1031 from a context the connectivity listener deactivated is reported as -1036, and
        // reinitialization is skipped.
        if(rc == -1031 && context.active == false) {
            return -1036;
        }

        SDKLogger.writeAuxLog(tag, "update result. (ret : " + rc + ")");
        SDKLogger.writeAuxLog(tag, info.toString());

        // Either reinitialization step failing turns the result into -3017 even after a successful
        // update, which makes unlockIfNeeded release the latch.
        if(rc != -3017 && rc != -401) {
            if(engineManager.setIntOption(context.request.getWorkDirectory(), context.request.getSdkVersion()) != 0) {
                SDKLogger.writeAuxLog(tag, "initUpdater failed");
                return -3017;
            }

            engineManager.clearSetting(MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_ANDROID_ID));

            if(engineManager.setLicense(context.source, context.request.getContext().getPackageName()) != 0) {
                SDKLogger.writeAuxLog(tag, "checkLicenseValidity failed");
                return -3017;
            }

            // apply runs only when the engine pass succeeded, and its return value replaces the
            // code.
            if(rc == 0) {
                rc = callback.apply(rc);
            }
        }

        return rc;
    }

    /**
     * Used as the update command's cancellation hook: reads the engine state, logs it, and reports
     * it through callback.onCancelled.
     */
    public final int cancelEngineUpdate(final UpdateCallback2 callback) {
        int rc;
        CommandLogger logger = new CommandLogger(3, true, 9);

        logger.reset();
        SDKLogger.writeAuxLog(tag, "update cancel start.");
        rc = engineManager.getEngineState();
        SDKLogger.writeAuxLog(tag, "update cancel result: "+rc);
        logger.start(rc);
        callback.onCancelled(rc);

        return rc;
    }

    /**
     * Returns 0 after creating a fresh one-count latch, or 2 when one already exists; the field is
     * not guarded by the monitor.
     */
    public final int acquireLatch() {
        if(latch == null) {
            latch = new CountDownLatch(1);

            return 0;
        }

        return 2;
    }

    /**
     * True for every code except 0, 2, -1031 and -100; onUpdateDone calls onRetry only when this
     * holds.
     */
    public final boolean isRetryableError(int rc) {
        boolean rv = true;
        int[] noRetryResult = {0, 2, -1031, -100};

        for(int test : noRetryResult) {
            if(rc == test) {
                rv = false;
                break;
            }
        }

        return rv;
    }

    /**
     * Counts down so any holder of the latch from getLatch is released, then clears the field so
     * the next acquireLatch can succeed; calling it twice is harmless.
     */
    public final void releaseLatch() {
        if(latch != null) {
            latch.countDown();
            latch = null;
        }
    }

    /**
     * First checks an EngineConfig created from the request context: a missing or expired ILT
     * expiration makes it remove its shared ini, while a valid one with a matching installed
     * version returns true. Otherwise it falls back to the shared mmsvManager, which needs an
     * unexpired ILT expiration and a matching version.
     */
    public final boolean isIltTarget(final UpdateConfig request) {
        EngineConfig productIni = EngineConfig.create(request.getContext());
        String expiration;

        if(productIni != null) {
            expiration = productIni.getIltExpiration();

            if(expiration != null) {
                if(productIni.isExpired(expiration) == true) {
                    productIni.removeSharedIni(request.getContext());
                }
                else {
                    if(isInstalledVersionMatch(productIni, request.getContext())) {
                        // The created config is destroyed on both the early true return and the
                        // fall-through path.
                        productIni.destroy();

                        return true;
                    }
                }
            }
            else {
                productIni.removeSharedIni(request.getContext());
            }

            productIni.destroy();
        }

        expiration = mmsvManager.getIltExpiration();

        if(expiration == null) {
            return false;
        }

        if(mmsvManager.isExpired(expiration) == true) {
            return false;
        }

        if(isInstalledVersionMatch(mmsvManager, request.getContext()) == true) {
            return true;
        }

        return false;
    }

    /**
     * Per-update state holding the source path, request, command, result and its own single-thread
     * scheduler, and acting as the connectivity listener while doUpdate runs.
     */
    public class UpdateContext implements ConnectivityChangeReceiver.UpdateListener {
        public String source;
        public UpdateConfig request;
        public ScheduledExecutorService executor;
        public BaseCommand task;
        public UpdateResult result;
        /**
         * Cleared by update when connectivity no longer fits the request; doUpdate uses it to tell
         * a network cancellation apart from other -1031 results.
         */
        public boolean active = true;

        public UpdateContext(BaseCommand task, String source, UpdateConfig request) {
            this.task = task;
            this.source = source;
            this.request = request;
            this.result = new UpdateResult();
            this.executor = Executors.newSingleThreadScheduledExecutor();
        }

        public void setResult(final LicenseInfo info, int code) {
            result.info = info;
            result.code = code;
        }

        @Override
        public void update(int state) {
            int option = request.getNetworkOption();

            // && binds tighter than ||: option 1 cancels on any state other than TYPE_WIFI, and
            // option 0 cancels only on state -1; other options never cancel.
            if(option == 1 && state != ConnectivityManager.TYPE_WIFI || option == 0 && state == -1) {
                active = false;
                taskRunner.cancel(task);
            }

            return ;
        }

        /**
         * Starts with code -1 and an empty LicenseInfo until setResult stores a real outcome.
         */
        public class UpdateResult {
            public LicenseInfo info = new LicenseInfo();
            public int code = -1;
        }
    }

    /**
     * Writes in-house preferences with the flag true, no expiration and the STATE_IDLE target.
     */
    public final void saveMmsvState(final Context context) {
        mmsvManager.saveIhltPreferences(context, true, null, EngineUpdater.StateFlags.STATE_IDLE);
    }

    /**
     * Returns false on a stable request, without the early adopter option, without an unexpired
     * expiration, with a negative percentage or version code, or without an Android ID; otherwise
     * it places the device in a bucket from 0 to 99 and compares it with the percentage.
     */
    public final boolean isEarlyAdopter(final UpdateConfig request) {
        if(request.isStableOption() == true) {
            return false;
        }

        if(request.isEarlyAdopterOption() == false) {
            return false;
        }

        String date;
        if((date = mmsvManager.getEarlyAdopterExpiration()) == null) {
            return false;
        }

        if(mmsvManager.isExpired(date) == true) {
            return false;
        }

        int updatePercentage;
        if((updatePercentage = mmsvManager.getEarlyAdopterPercentage()) < 0) {
            return false;
        }

        int value1 = 0;
        if((value1 = MetadataManager.getIntValue(MetadataManager.ID.METADATA_ID_APP_VERSION_CODE)) < 0) {
            return false;
        }

        long value2 = 0;
        String androidId = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_ANDROID_ID);

        if(androidId == null) {
            return false;
        }

        // The characters after the first two are parsed as hexadecimal; a shorter or non-hex ID
        // throws, and longValue keeps only the low 64 bits.
        value2 = new BigInteger(androidId.substring(2), 16).longValue();
        // The product is int arithmetic, so it wraps for large version codes. Example: a parsed
        // value of 250 with version code 1 gives 250 + 192837481/100 = 1928624, and 1928624 % 100
        // = 24, so the device qualifies when the percentage exceeds 24.
        value2 = (value2 + (value1 * hashSeed) / 100) % 100;
        // Math.abs keeps the bucket within 0 to 99 when the parsed value or the wrapped product is
        // negative.
        value2 = Math.abs(value2);

        if(value2 < updatePercentage) {
            SDKLogger.writeAuxLog(tag, "Early Adopter percentage: " + updatePercentage+", adopter id: "+value2);

            return true;
        }

        return false;
    }

    /**
     * Prefers the expiration and target saved in preferences and falls back to mmsvManager; a
     * fallback target must lie above STATE_IDLE and at most STATE_ACTIVE. Each successful lookup
     * rewrites the preferences with the computed expired flag, so the saved state is refreshed on
     * every call.
     */
    public final boolean isInHouseLiveTest(final Context context) {
        if(context == null) {
            return false;
        }

        int target = 0;
        String expiration = mmsvManager.getExpFromPrefs(context);

        if(expiration == null) {
            expiration = mmsvManager.getInHouseExpiration();

            if(expiration == null) {
                SDKLogger.writeLog(tag, "mmsv.ini doesn't have in-house live test");

                return false;
            }
        }

        target = mmsvManager.getTargetFromPrefs(context);

        // A saved target of 0 means none was stored, so the value from mmsvManager is used and
        // range-checked.
        if(target != 0) {
            SDKLogger.writeAuxLog(tag, "mLocalMMSVManager.getInHouseLiveTestTarget() = " + target + " from share pref");
        }
        else {
            target = mmsvManager.getInHouseTarget();
            SDKLogger.writeAuxLog(tag, "mLocalMMSVManager.getInHouseLiveTestTarget() = " + target + " from mmsv.ini");

            if(target <= EngineUpdater.StateFlags.STATE_IDLE || target > EngineUpdater.StateFlags.STATE_ACTIVE) {
                SDKLogger.writeLog(tag, "mmsv.ini doesn't have in-house live test");

                return false;
            }
        }

        boolean expired = mmsvManager.isExpired(expiration);
        mmsvManager.saveIhltPreferences(context, expired, expiration, target);

        if(expired) {
            SDKLogger.writeAuxLog(tag, "in-house live test expired");

            return false;
        }

        SDKLogger.writeAuxLog(tag, "in-house live test activated");

        return true;
    }

    /**
     * Mode 1 matches when the ILT version is 0 or equals the installed version code; mode 2
     * additionally needs some installed package listed in the external version map with exactly
     * the mapped version code. Any other mode, a negative version, or a null argument gives false.
     */
    public final boolean isInstalledVersionMatch(final EngineConfig config, final Context context) {
        if(config == null || context == null) {
            return false;
        }

        int iltAppVersion = config.getIltAppVersion();

        if(iltAppVersion < 0) {
            return false;
        }

        int installedAppVersion = MetadataManager.getIntValue(MetadataManager.ID.METADATA_ID_APP_VERSION_CODE);

        if(installedAppVersion < 0) {
            return false;
        }

        int iltMode = config.getIltMode();

        if(iltMode == 1) {
            if(iltAppVersion == 0 || iltAppVersion == installedAppVersion) {
                return true;
            }
        }
        else if(iltMode == 2) {
            HashMap<String, Integer> map = config.getExternalIltVersions();

            if(map == null || map.size() == 0) {
                return false;
            }

            // Flag 0 asks the package manager for the basic list of installed packages, whose
            // versionCode is compared with each mapped value.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

            for(PackageInfo item : packages) {
                for(String key : map.keySet()) {
                    if(key.equals(item.packageName) == true) {
                        if(item.versionCode == map.get(key)) {
                            if(iltAppVersion == 0 || installedAppVersion == iltAppVersion) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
