package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

public class TaskRunner {

    /**
     * execute() runs on the worker thread. onResult() later receives its return value on the main
     * thread.
     */
    public interface Task2 {
        int execute();
        void onResult(int resultCode);
    }

    // Blocks until the holder's latch has been released.
    public final void awaitLatch(LatchHolder holder) {
        if (holder != null) {
            CountDownLatch countDownLatch = holder.getLatch();
            if (countDownLatch != null && countDownLatch.getCount() != 0) {
                try {
                    countDownLatch.await();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Runs the task on a worker thread and delivers its result code on the main thread.
    public int startTask(final BaseEngine engine, final Task2 task, final LatchHolder holder) {
        if (task == null) {
            throw new IllegalArgumentException("Input Parameter error.");
        } else if (!beginSession(engine)) {
            return -3;
        } else {
            try {
                final Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        task.onResult(msg.what);
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        // The order matters. The worker first waits for the latch, then releases
                        // the engine, and only then posts the result. This way onResult sees the
                        // engine free again.
                        int output = task.execute();
                        awaitFrom(TaskRunner.this, holder);
                        TaskRunner.finishFrom(TaskRunner.this, engine);
                        handler.sendEmptyMessage(output);
                    }
                }.start();

                return 1;
            } catch (Throwable th) {
                th.printStackTrace();
                endSession(engine);
                return -11;
            }
        }
    }

    /**
     * The sticky flag acts as a single-use lock for each engine. A null engine is always admitted
     * and never locked.
     */
    public final boolean beginSession(BaseEngine engine) {
        if (engine == null) {
            return true;
        } else if (engine.isSticky()) {
            return false;
        } else {
            engine.setSticky(true);
            return true;
        }
    }

    public final void endSession(BaseEngine engine) {
        if (engine != null) {
            engine.setSticky(false);
        }
    }

    public static void awaitFrom(TaskRunner instance, LatchHolder latchHolder) {
        instance.awaitLatch(latchHolder);
    }

    public static void finishFrom(TaskRunner instance, BaseEngine engine) {
        instance.endSession(engine);
    }
}
