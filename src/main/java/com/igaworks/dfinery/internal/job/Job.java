package com.igaworks.dfinery.internal.job;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;

@AnyThread
public final class Job implements Runnable {
    /**
     * Find the caller of this class.
     *
     * @param stackTrace StackTraceElement[]. The current thread's StackTraceElement.
     *                   This will be used to trace the code that created the job.
     *                   ex) the class name and the line number of the caller, etc.
     * @return String. The caller's stack frame, or an empty string.
     * @hide
     */
    public static String findCaller(StackTraceElement[] stackTrace) {
        // The caller is expected at index 4; otherwise the deepest available frame is used.
        if (ObjectUtils.isArrayEmpty(stackTrace) || stackTrace.length == 0)
            return "";

        // Scans indices 4 down to 0 and takes the first in range, e.g. a 3-frame trace yields
        // stackTrace[2].
        int length = stackTrace.length;

        for(int i = 4 ; i >= 0 ; i--) {
            if (length > i)
                return stackTrace[i].toString();
        }

        return "";
    }

    /** @hide */
    public Handler handler;

    /** @hide */
    public Runnable runnable;

    /** @hide */
    public BackgroundTask callback;

    /** @hide */
    public final String origin;

    /** @hide */
    public Job(@NonNull Runnable runnable) {
        this.runnable = runnable;
        // Captured on the constructing thread, so origin points at whoever created the job, not
        // the executor.
        this.origin = findCaller(Thread.currentThread()
                .getStackTrace());
    }

    /** @hide */
    public Job(@NonNull BackgroundTask callback) {
        this.callback = callback;
        this.origin = findCaller(Thread.currentThread()
                .getStackTrace());
    }

    /** @hide */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (handler == null) {
            Dfinery.getInstance()
                    .getLogger()
                    .e("Job", "handler is null", true);

            return;
        }

        // A job needs a runnable or a callback; with neither it is logged and skipped.
        if (callback == null && runnable == null) {
            Dfinery.getInstance()
                    .getLogger()
                    .e("Job", "param is null", true);
            return;
        }

        // The identity hash tags the log message so a finished job can be matched to its log line.
        int jobId = hashCode();
        Message msg = handler.obtainMessage();
        msg.what = jobId;
        try {
            if (ObjectUtils.isNotNull(runnable)) {
                // Runnable jobs report their creation site; callback jobs overwrite this with the
                // callback class name.
                msg.obj = origin;
                try {

                    runnable.run();
                } catch (Exception e) {
                    Dfinery.getInstance()
                            .getLogger()
                            .e("Job", "An error occurred while processing the job.", e, false);
                }
            }

            if (ObjectUtils.isNotNull(callback)) {
                msg.obj = callback.getClass()
                        .getName();
                Object result = null;
                try {
                    result = callback.doInBackground();
                } catch (Exception e) {
                    Dfinery.getInstance()
                            .getLogger()
                            .e("Job", "An error occurred while processing the job. null will passed to the callback.", e, false);
                }
                // Always reached, with null when doInBackground threw or returned null.
                callback.onFinished(result);
            }

            // Sent only after the work has finished; the handler uses it purely for a debug log
            // line.
            handler.sendMessage(msg);
        } catch (Exception e) {
            Dfinery.getInstance().getLogger().e("Job", "error occurs in executor", e, true);
        }
    }
}
