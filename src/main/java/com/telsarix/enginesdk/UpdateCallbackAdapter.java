/*
 * Adapts the authentication callbacks of one EngineUpdater.authenticate call to a caller's
 * ResultListener. prepare opens a trace command. onResult(int, Object) reports failure codes and
 * posts a CallbackRunnable to the main looper. onRetry may start the log retry, and onResult(int)
 * restores the SUarez conf files after -1105 and closes both trace commands. The mode from
 * getLicenseNumber limits restore and retry to 256 or 257.
 */
package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;

import com.telsarix.enginesdk.update.AuthParams;
import com.telsarix.enginesdk.update.AuthResult;
import com.telsarix.enginesdk.update.ResultListener;
import com.telsarix.enginesdk.update.UpdateCallback2;

class UpdateCallbackAdapter implements UpdateCallback2 {
    final EngineUpdater engineUpdater;
    final AuthParams authParams;
    final ResultListener resultListener;
    /**
     * License mode from EngineUpdater.getLicenseNumber. Only STATE_ALPHA (256) and STATE_BETA
     * (257) enable the conf restore and the log retry.
     */
    final int mode;
    /**
     * Trace opened by authenticate. authenticate removes it itself on any nonzero start result, so
     * this adapter removes it only after a successful start.
     */
    final TraceManager.TraceToken endToken;
    /**
     * Set by prepare. onResult(int) removes it, so prepare must have run first or removeCommand is
     * passed null.
     */
    TraceManager.TraceToken traceToken;


    UpdateCallbackAdapter(EngineUpdater engineUpdater, AuthParams authParams, ResultListener resultListener, int mode,
        TraceManager.TraceToken endToken) {
        this.engineUpdater = engineUpdater;
        this.authParams = authParams;
        this.resultListener = resultListener;
        this.mode = mode;
        this.endToken = endToken;
    }

    @Override
    public void prepare() {
        this.traceToken = EngineUpdater.getTracer(engineUpdater).newCommand(35);
    }

    @Override
    public void onProgress(int totalNum, int completeNum, int uptodateNum, int type, int param4, int param5) {
        // Nothing to do.
    }

    @Override
    public int apply(int result) {
        // Returns 0 whatever the result; the update callback's apply instead reloads engine info
        // on success.
        return 0;
    }

    @Override
    public void onResult(int result) {
        // -1105 rolls the SUarez conf files back from the backup made when the updater was
        // constructed.
        if ((this.mode == EngineUpdater.UpdateModes.STATE_ALPHA || this.mode == EngineUpdater.UpdateModes.STATE_BETA) && result == -1105) {
            EngineUpdater.restoreSuarezConf(this.engineUpdater, EngineUpdater.getSuarezConfBackUpPath(), EngineUpdater.getSuarezDirPath());
        }
        EngineUpdater.getTracer(engineUpdater).removeCommand(traceToken);
        EngineUpdater.getTracer(engineUpdater).removeCommand(endToken);
    }

    @Override
    public void onResult(int result, Object authResult) {
        AuthResult authRet = (AuthResult)authResult;
        Handler handler = new Handler(Looper.getMainLooper());
        String contextName;

        // Failures are reported with target 10, where update uses 8. -1111 sends the SUarez return
        // as a status; -1033 is reported only when not blocked and remaining days are negative.
        // -1101 and -1117 add the HTTP and curl codes, and any other code goes straight to the
        // error log.
        if (result != 0) {
            if (result == -1111) {
                EngineUpdater.reportSdkStatus(10, result, authRet.getSuarezRet());
            } else if (result == -1033) {
                if (!EngineUpdater.isPolicyBlocked(this.engineUpdater) && authRet.getEffectiveRemainDays() < 0) {
                    contextName = this.authParams.getShortName(20);
                    String logName = contextName + ";" + this.authParams.getLicenseNum();
                    String dateString = EngineUpdater.getDateString(this.engineUpdater, authRet.getEffectiveRemainDays());
                    EngineUpdater.reportLog(10, result, logName, dateString);
                }
            } else if (result == -1101) {
                contextName = this.authParams.getShortName(20);
                String logName = contextName + ";" + this.authParams.getLicenseNum() + ";H" + authRet.getHttpStatusCode() + "C" + authRet.getCurlErrorCode();
                String dateString = EngineUpdater.getDateString(this.engineUpdater, authRet.getEffectiveRemainDays());
                EngineUpdater.reportLog(10, result, logName, dateString);
            } else if (result == -1117) {
                contextName = this.authParams.getShortName(20);
                String logName = contextName + ";" + this.authParams.getLicenseNum() + ";H" + authRet.getHttpStatusCode() + "C" + authRet.getCurlErrorCode();
                String dateString = EngineUpdater.getDateString(this.engineUpdater, authRet.getEffectiveRemainDays());
                EngineUpdater.reportLog(10, result, logName, dateString);
            } else {
                String truncatedName = this.authParams.getShortName(20);
                String name = truncatedName + ";" + this.authParams.getLicenseNum();
                AHLOHAClient.sendErrorLogWithMessage(3, 10, result, name);
            }
        }

        // The listener always runs on the main thread, result 0 included, and CallbackRunnable
        // maps -102 to -100.
        CallbackRunnable callback = new CallbackRunnable(this, result, authRet);
        handler.post(callback);
    }

    @Override
    public void onRetry(int error) {
        // Retries only for mode 256 or 257 with error -1111, sending the last SUarez logs in the
        // background.
        if ((this.mode == EngineUpdater.UpdateModes.STATE_ALPHA || this.mode == EngineUpdater.UpdateModes.STATE_BETA) && error == -1111) {
            EngineUpdater.retryAuthOperation(this.engineUpdater, 10, error);
        }
    }

    @Override
    public void onCancelled(int cancelOrFailed) {
    }
}
