/*
 * Drives one background list scan with MDTI turned off and forwards its events to abstract hooks
 * that a subclass implements. The constructor records whether the SDKManager singleton is already
 * available. startScan initializes it with a key when needed; startBackgroundScan then builds a
 * ListScanElement carrying a ScanMessageHandler and calls scanList. Callback events and start-up
 * failures are mapped onto onScanComplete, onScanCanceled, onProgress and onScanError. unload
 * later releases the engine and reports through onUnloadDone.
 */
package com.telsarix.enginesdk.back;

import android.content.Context;

import com.telsarix.enginesdk.AntiVirus;
import com.telsarix.enginesdk.ResultCallback;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;

public abstract class BackgroundScanner {
    public static final String TAG = "e";

    public SDKManager engine = null;
    public Context context;
    /**
     * 0 means no engine instance was obtained and 1 means one was; startScan acts only on these
     * two values.
     */
    public int state = 0;

    public ScanMessageHandler handler = null;

    public abstract void onScanCanceled(int event, ListScanElement element, ListScanResult result);
    public abstract void onScanComplete(int event, ListScanElement element, ListScanResult result);

    public abstract void onMessage(int what, Object message);
    public abstract void onProgress(int current, int max, int elapsed);
    public abstract void onUnloadDone();
    public abstract void onScanError(int error, ListScanElement element);

    public static String getTag() {
        return TAG;
    }

    public BackgroundScanner(Context context) {
        this.context = context;
        state = checkEngineState();
    }

    /**
     * An IllegalStateException from getInstance and a null instance both give 0; any other
     * exception propagates to the caller.
     */
    public final int checkEngineState() {
        try {
            engine = SDKManager.getInstance();
            if (engine != null) {
                SDKLogger.writeAuxLog(TAG, "Current state : Engine Initialized");
                return 1;
            }
        } catch (IllegalStateException th) {
            SDKLogger.writeAuxLog(TAG, "Current state : Engine Uninitialized");
        }

        return 0;
    }

    public void startScan(String key) {
        switch(state) {
            case 0:
                // A successful initialize falls through into case 1 to start scanning, while a
                // failure reports -17 and breaks. state itself is not changed here.
                try {
                    SDKLogger.writeAuxLog(TAG, "Initializing new engine");
                    SDKManager.initialize(context, key);
                    engine = SDKManager.getInstance();
                } catch (Throwable e) {
                    SDKLogger.writeAuxLog(TAG, "Initializing failed");
                    onScanError(-17, null);
                    break;
                }
            case 1:
                startBackgroundScan(context, engine);
                break;

            default:
                break;
        }
    }

    public final void startBackgroundScan(Context context, SDKManager sdkManager) {
        // ScanMessageHandler uses the no-argument Handler constructor, which binds to the calling
        // thread's Looper, so the first call must come from a thread that has one. This runs
        // outside the try, so a failure here is thrown to the caller.
        if(handler == null) {
            handler = new ScanMessageHandler(this);
        }

        int result;
        try {
            AntiVirus av = (AntiVirus) sdkManager.getEngine(SDKManager.ENGINE_AV);
            ListScanElement element = new ListScanElement.Builder(context)
                    .withMdtiOption(false)
                    .withHandler(handler)
                    .withRequireTarget(true)
                    .build();

            if (av == null) {
                onScanError(-300, null);
                return;
            }

            SDKLogger.writeAuxLog(TAG, "Start background MDTI scan");
            // The engine's onScanResult is forwarded to onScanComplete, and its onScanComplete to
            // onScanCanceled; progress and errors pass straight through.
            result = av.scanList(element, new ListScanCallback() {
                @Override
                public void onScanResult(int event, ListScanElement parameter, ListScanResult result) {
                    SDKLogger.writeAuxLog(getTag(), "onComplete : " + event);
                    BackgroundScanner.this.onScanComplete(event, parameter, result);
                }

                @Override
                public void onScanComplete(int event, ListScanElement parameter, ListScanResult result) {
                    SDKLogger.writeAuxLog(getTag(), "onCancel : " + event);
                    BackgroundScanner.this.onScanCanceled(event, parameter, result);
                }

                @Override
                public void onProgress(int current, int max, int elapsed) {
                    BackgroundScanner.this.onProgress(current, max, elapsed);
                }

                @Override
                public void onScanError(int event, ListScanElement parameter) {
                    SDKLogger.writeAuxLog(getTag(), "onScanError : " + event);
                    BackgroundScanner.this.onScanError(event, parameter);
                }
            });
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "Exception during background scanning : " + e.getMessage());
            // Any throwable while getting the engine, building the element or posting the scan is
            // reported as -1.
            onScanError(-1, null);
            return;
        }

        // A -3 start code only logs and makes no onScanError call; any other non-zero code is
        // passed to onScanError.
        if(result == -3) {
            SDKLogger.writeAuxLog(TAG, "Previous task not finished");
            return;
        }

        if(result != 0) {
            SDKLogger.writeAuxLog(TAG, "Post scan error : " + result);
            onScanError(result, null);
        }
    }

    public void unload() {
        // State is re-read so that an engine initialized by startScan after construction can still
        // be unloaded.
        state = checkEngineState();

        if(state == 0) {
            SDKLogger.writeAuxLog(TAG, "Ignore unload call: engine is not unload-able");
            return;
        }

        try {
            engine = SDKManager.getInstance();
            engine.unload(new ResultCallback() {
                @Override
                public void onResult(int result) {
                    SDKLogger.writeAuxLog(getTag(), "unload done");
                    BackgroundScanner.this.onUnloadDone();
                }
            });
        } catch (Throwable th) {
            // -17 is the same code reported for failed initialization.
            onScanError(-17, null);
        }
    }
}
