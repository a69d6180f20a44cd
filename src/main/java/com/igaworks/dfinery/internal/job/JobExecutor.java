package com.igaworks.dfinery.internal.job;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.TimeFormatter;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Single background thread that runs jobs one at a time in posting order; jobs posted before its
 * looper exists are held in postponedJobs.
 */
public final class JobExecutor extends HandlerThread implements JobScheduler, Executor {
    public Handler handler = null;
    public boolean started = false;
    /**
     * Filled while the looper is not ready and drained in onLooperPrepared, so queued jobs keep
     * their relative order.
     */
    public final ConcurrentLinkedQueue<PostponedJob> postponedJobs = new ConcurrentLinkedQueue<>();

    public Logger logger;

    public JobExecutor(@NonNull Logger logger) {
        super("DefaultExecutor", Process.THREAD_PRIORITY_BACKGROUND);

        this.logger = logger;
    }

    public final class PostponedJob {
        public final Job job;
        public final long delayMillis;

        public PostponedJob(Job job, final long delayMillis) {
            this.job = job;
            this.delayMillis = delayMillis;
        }
    }

    /**
     * Append a new task to the execution queue. The access to this method is something similar to queue.
     * ex) item will be processed one by one from Queue(first in, first out)
     */
    public final synchronized void post(@NonNull Job runnable) {
        enqueue(runnable, 0L);
    }

    /**
     * Not synchronized itself; post and postDelayed synchronize on this executor before calling
     * it.
     */
    public final void enqueue(Job runnable, long delayMillis) {
        Looper looper = getLooper();
        if (looper == null || handler == null) {
            logger.w("DefaultExecutor", "DefaultExecutor is not started.", false);

            /*
             * Jobs wait in the postponedJobQueue until DefaultExecutor gets started.
             * Once the queue holds more than 100 items, new jobs are dropped with a warning.
             */
            if (postponedJobs.size() > 100) {
                logger.w("DefaultExecutor", "postponedJobQueue size is more than 100", false);

                return;
            }

            postponedJobs.offer(new PostponedJob(runnable, delayMillis));
        } else {
            // Each job gets the handler here so its run() can report completion back to this
            // thread.
            runnable.setHandler(handler);
            // The handler exists but the flush may still be running; posting directly now would
            // let this job overtake older ones.
            if (ObjectUtils.not(postponedJobs.isEmpty())) {

                /*
                 * Jobs are still waiting in the postponedJobQueue,
                 * so the new job is queued behind them to keep the order.
                 * */
                postponedJobs.offer(new PostponedJob(runnable, delayMillis));
            } else {
                handler.postDelayed(runnable, delayMillis);
            }
        }
    }

    /**
     * @return boolean. Tells whether the executor thread is started or not.
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Append a new task to the execution queue, to be run after the given delay.
     */
    public final synchronized void postDelayed(@NonNull Job runnable, long delayMillis) {
        enqueue(runnable, delayMillis);
    }

    @Override
    public final void execute(@NonNull Runnable command) {
        post(new Job(command));
    }

    @Override
    @CallSuper
    public final void onLooperPrepared() {
        super.onLooperPrepared();

        // Created on the executor thread once its looper is ready; enqueue posts directly only
        // after this is set.
        handler = new Handler(getLooper()) {
            @Override
            public final void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                if (msg == null) {
                    logger.e("DefaultExecutor", "msg is null", false);

                    return;
                }

                StringBuilder builder = new StringBuilder()
                        .append("when: ");
                // A negative duration means the message was due in the past.
                TimeFormatter.formatDuration(msg.getWhen() - SystemClock.uptimeMillis(), builder);
                logger.d("DefaultExecutor", builder
                        .append(" where: ")
                        .append(msg.obj)
                        .toString(), true);
            }
        };

        // Flush the jobs that were posted before the looper was ready.
        synchronized (this) {
            while (ObjectUtils.not(postponedJobs.isEmpty())) {
                logger.i("DefaultExecutor", "flushPostponedJob: " + postponedJobs.size(), false);

                PostponedJob postponedJob = postponedJobs.poll();
                // Stops at the first null entry, leaving any later entries in the queue.
                if (postponedJob == null || postponedJob.job == null) {
                    break;
                } else {
                    postponedJob.job.setHandler(handler);
                    handler.postDelayed(postponedJob.job, postponedJob.delayMillis);
                }
            }
        }
    }

    @Override
    public final boolean quit() {
        // Cleared before quitting so isStarted reports false as soon as shutdown begins.
        started = false;
        return super.quit();
    }

    @Override
    public final boolean quitSafely() {
        started = false;
        return super.quitSafely();
    }

    @Override
    public final void run() {
        // HandlerThread.run loops until quit, so the log and started flag are set before it.
        logger.d("DefaultExecutor", "DefaultExecutor is started.", true);

        Thread.currentThread().getId();

        started = true;
        super.run();
    }
}
