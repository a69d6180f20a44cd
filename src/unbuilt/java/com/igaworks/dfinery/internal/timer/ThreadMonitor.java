/*
 * Runs a repeating Timer task that checks whether /proc/self/task/<id> exists for an id read from
 * the object that SDKManager.h0().j0() returns. When that directory is missing, the task sends a
 * message to that object's Handler. start checks its preconditions and schedules the task, and
 * stop cancels it. The static timer is the shared state: both methods are synchronized on the
 * class, and a non-null timer means a task is scheduled.
 */
package com.igaworks.dfinery.internal.timer;

import android.os.Handler;
import android.os.Message;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.t;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ThreadMonitor {
    public static String TAG = "a";
    public static Timer timer;

    /**
     * Throws when the manager or that object is null, or when its l() check is false. Returns 2
     * without scheduling anything if a timer already exists, and returns 0 after scheduling a new
     * one.
     */
    public static synchronized int start() {
        SDKManager manager = SDKManager.h0();
        SDKLogger.l(TAG, "start w......");
        if (manager == null) {
            throw new IllegalStateException("SDKManager is not initialized");
        }
        final t config = manager.j0();
        if (config == null) {
            SDKLogger.l(TAG, "OptionElement is null");
            throw new IllegalStateException("OptionElement is null");
        }
        if (!config.l()) {
            SDKLogger.l(TAG, "W...... not supported");
            throw new UnsupportedOperationException("W...... not supported");
        }
        if (timer != null) {
            SDKLogger.l(TAG, "W...... is already running");
            return 2;
        }
        timer = new Timer();
        // d() is multiplied into milliseconds and used as both the first delay and the period, so
        // a d() of 5 gives 5000 ms between checks. A value of 0 makes Timer.schedule throw
        // IllegalArgumentException.
        long intervalMillis = config.d() * 1000L;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SDKLogger.a(getTag(), "mc tid:" + config.e());
                // b() and e() are read again on every run, so a change to either takes effect at
                // the next tick. When e() is -17 the check is skipped and only a log line is
                // written.
                if (config.e() == -17) {
                    SDKLogger.l(getTag(), "mc thread is not set up");
                } else {
                    check(config.b(), config.e());
                }
            }
        };
        timer.schedule(timerTask, intervalMillis, intervalMillis);
        return 0;
    }

    public static String getTag() {
        return TAG;
    }

    public static void check(Handler handler, int i) {
        reportMissingThread(handler, i);
    }

    /**
     * Also works when nothing is running. It cancels any timer and clears the field, so a later
     * start schedules a new one.
     */
    public static synchronized void stop() {
        SDKLogger.l(TAG, "stop w......");
        Timer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        timer = null;
    }

    // Reports to the handler when the thread's entry under /proc/self/task is gone
    public static void reportMissingThread(Handler handler, int i) {
        if (handler == null) {
            SDKLogger.l(TAG, "handler is null");
            return;
        }
        try {
            // While the directory stays missing, a message goes out on every tick until stop is
            // called. Any throwable raised here, including one from the file check, is swallowed.
            if (!new File("/proc/self/task/" + i).exists()) {
                SDKLogger.l(TAG, "mc dir does not exists");
                Message message = handler.obtainMessage();
                message.what = 2001;
                message.obj = new com.telsarix.enginesdk.rc.a_2(997);
                handler.sendMessage(message);
                return;
            }
            SDKLogger.a(TAG, "mc dir exists");
        } catch (Throwable ignored) {
        }
    }
}
