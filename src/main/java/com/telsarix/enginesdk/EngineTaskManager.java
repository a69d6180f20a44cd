/*
 * Runs BaseCommand tasks through a queue whose progress is driven by each task's numeric status.
 * enqueue appends a task to a list and posts messages to a dedicated HandlerThread, whose handler
 * starts ready tasks (what 0), routes a task by its status (what 1) and checks timeouts (what 2).
 * Work such as createResult and handleResult runs on a cached thread pool, which posts back to the
 * handler after each status change, so the task list, which also serves as the lock, is the state
 * both sides share. Cancelling and timing out only rewrite a task's status and result; a task
 * leaves the list only in completeTask, which sets status 5. shutdown refuses new tasks, cancels
 * the rest and waits for the list to empty before stopping both threads.
 */
package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.telsarix.enginesdk.update.LicenseInfo;

import java.util.Objects;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EngineTaskManager {
    /**
     * Cap used by startQueued and countRunning: with 1, a task is handed out only while no listed
     * task has a status other than 0, 1 or 6.
     */
    public final int maxTasks = 1;
    public final TaskQueueThread worker;

    public EngineTaskManager() {
        // The handler that every send uses is created in onLooperPrepared, which only runs once
        // the thread has been started.
        this.worker = new TaskQueueThread("WM");
        this.worker.start();
    }

    public int cancelAll() {
        return this.worker.cancelAll();
    }

    /**
     * Null is rejected here with an exception, so addTask's -15 for null is not reached this way;
     * the other results (0, -2, -3000) come straight from addTask.
     */
    public int enqueue(BaseCommand task) {
        if (task == null) {
            throw new IllegalArgumentException("object is null");
        }
        return this.worker.addTask(task);
    }

    /**
     * Blocks the caller until every task has left the queue; see TaskQueueThread.shutdown.
     */
    public int shutdown() {
        return this.worker.shutdown();
    }

    /**
     * Returns -35 if the task is not listed, getType's value if that is nonzero for a status-3
     * task, else 0.
     */
    public int cancel(BaseCommand task) {
        if (task == null) {
            throw new IllegalArgumentException("object is null");
        }
        return this.worker.removeTask(task);
    }

    public class TaskQueueThread extends HandlerThread {

        /**
         * Absolute time in ms (createdAt plus duration) of the pending what-2 check, or 0 when
         * none is pending; addTask compares a new task's deadline against it.
         */
        public long nextWakeTime;
        /**
         * Assigned on this thread in onLooperPrepared; sendEmpty and sendObject post through it.
         */
        public Handler handler;
        /**
         * Tasks in arrival order; also the monitor for status changes made from the handler and
         * the pool. A task stays here until completeTask removes it.
         */
        public final LinkedList tasks;
        public final ExecutorService executor;
        /**
         * Cleared by shutdown, after which addTask returns -3000.
         */
        public boolean accepting;

        public TaskQueueThread(String tag) {
            super(tag);
            this.tasks = new LinkedList();
            this.executor = Executors.newCachedThreadPool();
            this.nextWakeTime = 0L;
            this.accepting = true;
        }

        @Override
        public void onLooperPrepared() {
            handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            startQueued();
                            break;
                        case 1:
                            BaseCommand task = (BaseCommand) msg.obj;
                            routeNewTask(task);
                            break;
                        case 2:
                            checkTimeouts();
                            break;
                    }
                }
            };
        }

        /**
         * Synchronized on the thread object, as addTask is, so no task can slip in while the queue
         * drains. The list only empties as the handler and pool complete tasks, which is why quit
         * and shutdownNow come after the wait.
         */
        public synchronized int shutdown() {
            this.accepting = false;
            this.cancelAll();

            // Wait until every queued task has been removed
            while (this.tasks.size() != 0) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
            }

            this.quit();
            this.executor.shutdownNow();
            return 0;
        }

        /**
         * Applies res later on the pool under the list lock: status 3 becomes 7, 4 and any status
         * below 5 become 6, 5 and 6 are skipped entirely, and 7 or 8 keep their status but get
         * res. Returns -1 for null, else 0 once queued.
         */
        public final int abortTask(final BaseCommand task, final BaseCommand.CommandResult res) {
            if (task == null) {
                return -1;
            } else {
                this.executor.execute(new Runnable() {
                    public void run() {
                        synchronized (TaskQueueThread.this.tasks) {
                            if (task.getStatus() == 5 || task.getStatus() == 6) {
                                return;
                            }
                            task.setResult(res);
                            if (task.getStatus() == 3) {
                                task.getType();
                                task.setStatus(7);
                            } else if (task.getStatus() == 4) {
                                task.setStatus(6);
                            } else if (task.getStatus() != 5 && task.getStatus() != 6 && task.getStatus() != 7 && task.getStatus() != 8) {
                                task.setStatus(6);
                            }

                            // Wakes startQueued, which moves a status-6 task to 8 so routeNewTask
                            // completes it.
                            sendEmpty(0, 0L);
                        }
                    }
                });
                return 0;
            }
        }

        // Aborts expired tasks and schedules the next check for the earliest pending timeout
        public final void checkTimeouts() {
            long now = System.currentTimeMillis();
            synchronized (this.tasks) {
                long nextTimeoutInMs = 0L;
                long nextTimeoutAt = 0L;
                for (BaseCommand t : (LinkedList<BaseCommand>) this.tasks) {
                    int status = t.getStatus();

                    if (status != 6 && status != 5) {
                        long duration = t.getDuration();
                        // A duration of zero or less means the task never times out.
                        if (duration <= 0) {
                            continue;
                        }

                        // Example: createdAt 1000, duration 5000, now 4000 gives elapsed 3000 and
                        // 2000 ms left, so the next check is posted 2000 ms ahead with
                        // nextWakeTime 6000; a check at 6000 aborts the task with result -4.
                        long elapsed = now - t.getCreatedAt();
                        if (elapsed >= duration) {
                            BaseCommand.CommandResult res = new BaseCommand.CommandResult(-4, new LicenseInfo());
                            // abortTask only queues the change on the pool, so the list is not
                            // altered while this loop iterates it.
                            this.abortTask(t, res);
                        } else if (nextTimeoutInMs == 0 || nextTimeoutInMs > duration - elapsed) {
                            nextTimeoutInMs = duration - elapsed;
                            nextTimeoutAt = t.getCreatedAt() + t.getDuration();
                        }
                    }
                }

                // One delayed check covers the nearest deadline; nextWakeTime 0 tells addTask that
                // no check is pending.
                if (nextTimeoutInMs > 0) {
                    this.nextWakeTime = nextTimeoutAt;
                    this.sendEmpty(2, nextTimeoutInMs);
                } else {
                    this.nextWakeTime = 0L;
                }
            }
        }

        /**
         * A status-3 task gets -100 and status 7, status 4 gets -100 and 6, and any status below 5
         * other than these gets -102 and 6; statuses 5 to 8 are left alone. getType's value is
         * ignored here.
         */
        public int cancelAll() {
            synchronized (this.tasks) {
                for (BaseCommand t : (LinkedList<BaseCommand>) this.tasks) {
                    if (t == null) {
                        continue;
                    }

                    if (t.getStatus() == 3) {
                        t.getType();
                        t.setResult(new BaseCommand.CommandResult(-100, new LicenseInfo()));
                        t.setStatus(7);
                    } else if (t.getStatus() == 4) {
                        t.setResult(new BaseCommand.CommandResult(-100, new LicenseInfo()));
                        t.setStatus(6);
                    } else if (t.getStatus() != 5 && t.getStatus() != 6 && t.getStatus() != 7 && t.getStatus() != 8) {
                        t.setResult(new BaseCommand.CommandResult(-102, new LicenseInfo()));
                        t.setStatus(6);
                    }
                }
            }

            // Wakes startQueued so tasks now in status 6 move to 8 and get completed.
            this.sendEmpty(0, 0L);
            return 0;
        }

        /**
         * Same mapping as cancelAll for one task, but a status-3 task is only cancelled when
         * getType returns 0; any other value is returned and the task is left as it is. Membership
         * uses the list's equals check.
         */
        public int removeTask(final BaseCommand task) {
            synchronized (this.tasks) {
                if (!this.tasks.contains(task)) {
                    return -35;
                } else {
                    if (task.getStatus() == 3) {
                        int ret = task.getType();
                        if (ret != 0) {
                            return ret;
                        }

                        task.setResult(new BaseCommand.CommandResult(-100, new LicenseInfo()));
                        task.setStatus(7);
                    } else if (task.getStatus() == 4) {
                        task.setResult(new BaseCommand.CommandResult(-100, new LicenseInfo()));
                        task.setStatus(6);
                    } else {
                        // Tasks in 5 to 8 need no change and no wake-up, so 0 is returned before
                        // the what-0 post.
                        if (task.getStatus() == 5 || task.getStatus() == 6 || task.getStatus() == 7 || task.getStatus() == 8) {
                            return 0;
                        }

                        task.setResult(new BaseCommand.CommandResult(-102, new LicenseInfo()));
                        task.setStatus(6);
                    }
                }
            }

            this.sendEmpty(0, 0L);
            return 0;
        }

        /**
         * Each pass takes the first task in status 0, 1 or 6, moves 1 to 2 and 6 to 8, leaves 0 as
         * is, and posts it as what 1 for routeNewTask. The loop runs while countRunning is below
         * maxTasks and nextReady finds a task.
         */
        public final void startQueued() {
            synchronized (this.tasks) {
                while (this.countRunning() < EngineTaskManager.this.maxTasks) {
                    BaseCommand task = this.nextReady();
                    if (task == null) {
                        break;
                    }

                    if (task.getStatus() == 1) {
                        task.setStatus(2);
                    } else if (task.getStatus() == 6) {
                        task.setStatus(8);
                    }

                    this.sendObject(1, task);
                }
            }
        }

        /**
         * Runs on the handler thread. Status 0 completes with result -1, 2 goes to processTask, 8
         * completes with the result set when it was cancelled, and 4 completes the task or, if
         * persistent, every listed task matching its payload; other statuses are ignored.
         */
        public final void routeNewTask(final BaseCommand task) {
            if (task != null) {
                int status = task.getStatus();
                if (status == 0) {
                    task.setResult(new BaseCommand.CommandResult(-1, new LicenseInfo()));
                    this.completeTask(task);
                } else {
                    if (status == 2) {
                        this.processTask(task);
                    } else if (status == 4) {
                        if (task.isPersistent()) {
                            this.completeMatching(task);
                        } else {
                            this.completeTask(task);
                        }
                    } else if (status == 8) {
                        this.completeTask(task);
                    }
                }
            }
        }

        /**
         * Status is checked under the lock before and after createResult, so a cancel that lands
         * in between wins: 7 is turned into 6 and the cancel result kept, 6 is left, and what 0
         * then lets startQueued finish it via status 8. Otherwise the new result is stored, status
         * becomes 4 and the task is routed again.
         */
        public final void processTask(final BaseCommand task) {
            this.executor.execute(new Runnable() {
                public void run() {
                    if (task.getStatus() != 2) {
                        if (task.getStatus() == 6 || task.getStatus() == 7) {
                            task.setStatus(6);
                            sendEmpty(0, 0L);
                        }

                    } else {
                        synchronized (TaskQueueThread.this.tasks) {
                            if (task.getStatus() == 7) {
                                task.setStatus(6);
                                sendEmpty(0, 0L);
                                return;
                            }

                            if (task.getStatus() == 6) {
                                sendEmpty(0, 0L);
                                return;
                            }

                            // Status 3 makes cancelAll, removeTask and abortTask set 7 instead of
                            // 6, which the check after createResult then sees.
                            task.setStatus(3);
                        }

                        // Runs without the lock, so a slow createResult does not stall the handler
                        // or cancelling.
                        BaseCommand.CommandResult result = task.createResult();
                        synchronized (TaskQueueThread.this.tasks) {
                            if (task.getStatus() == 7) {
                                task.setStatus(6);
                                sendEmpty(0, 0L);
                            } else if (task.getStatus() == 6) {
                                sendEmpty(0, 0L);
                            } else {
                                task.setResult(result);
                                task.setStatus(4);
                                sendObject(1, task);
                            }
                        }

                    }
                }
            });
        }

        /**
         * Removal and status 5 happen together under the lock, and handleResult fires only if this
         * call removed the task, so a task completed twice runs its callback once.
         */
        public final void completeTask(final BaseCommand task) {
            this.executor.execute(new Runnable() {
                public void run() {
                    boolean fire = false;

                    synchronized (TaskQueueThread.this.tasks) {
                        fire = TaskQueueThread.this.tasks.remove(task);
                        task.setStatus(5);
                    }

                    if (fire) {
                        // Called outside the lock so the callback cannot hold up the queue.
                        task.handleResult(task.getResult());
                    }

                    sendEmpty(0, 0L);
                }
            });
        }

        /**
         * Passes task's result to each listed task that equalsPayload accepts, or that is
         * persistent, in status 1 and has an equal payload array. The task itself, in status 4, is
         * completed here only if equalsPayload accepts it. completeTask removes on the pool, so
         * this iteration is not disturbed.
         */
        public final void completeMatching(final BaseCommand task) {
            synchronized (this.tasks) {
                for (BaseCommand t : (LinkedList<BaseCommand>) this.tasks) {
                    if (task.equalsPayload(t)
                            || (t.isPersistent() && Arrays.equals(task.getPayload(), t.getPayload()) && t.getStatus() == 1)) {
                        t.setResult(task.getResult());
                        this.completeTask(t);
                    }
                }
            }
        }

        /**
         * First task in status 0, 1 or 6 in insertion order, so older tasks start first; null when
         * none. Its caller holds the list lock.
         */
        public final BaseCommand nextReady() {
            if (this.tasks.size() == 0) {
                return null;
            }

            for (BaseCommand t : (LinkedList<BaseCommand>) this.tasks) {
                if (t.getStatus() == 0 || t.getStatus() == 1 || t.getStatus() == 6) {
                    return t;
                }
            }

            return null;
        }

        /**
         * Counts tasks in any status other than 0, 1 and 6, stopping at maxTasks, since
         * startQueued only needs to know whether the cap is reached.
         */
        public final int countRunning() {
            int count = 0;
            Iterator iterator = this.tasks.iterator();

            while (iterator.hasNext()) {
                BaseCommand t = (BaseCommand) iterator.next();
                if (t.getStatus() != 0 && t.getStatus() != 1 && t.getStatus() != 6) {
                    ++count;
                    if (count == EngineTaskManager.this.maxTasks) {
                        break;
                    }
                }
            }

            return count;
        }

        /**
         * True when any listed task has a payload array equal by content to actor's; two null
         * payloads also count as equal under Arrays.equals.
         */
        public final boolean isDuplicate(BaseCommand actor) {
            Iterator iterator = this.tasks.iterator();

            BaseCommand t;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                t = (BaseCommand) iterator.next();
            }
            while (!Arrays.equals(t.getPayload(), actor.getPayload()));

            return true;
        }

        /**
         * Returns -15 for null, -3000 after shutdown, -2 when the task is not enabled and a listed
         * task has the same payload, else 0. If no check is pending or the new deadline is
         * earlier, the pending what-2 is replaced by an immediate check: nextWakeTime 6000 and a
         * task created at 2000 with duration 1000 give 3000, so checkTimeouts runs now.
         */
        public synchronized int addTask(BaseCommand task) {
            if (task == null) {
                return -15;
            } else if (!this.accepting) {
                return -3000;
            } else {
                synchronized (this.tasks) {
                    if (!task.isEnabled() && this.isDuplicate(task)) {
                        return -2;
                    }

                    this.tasks.addLast(task);

                    this.sendEmpty(0, 0L);
                    if (task.getDuration() > 0) {
                        if (this.nextWakeTime == 0 || this.nextWakeTime > task.getCreatedAt() + task.getDuration()) {
                            if (this.handler.hasMessages(2)) {
                                this.handler.removeMessages(2);
                            }

                            this.sendEmpty(2, 0L);
                        }
                    }

                    return 0;
                }
            }
        }

        /**
         * A due time of zero or less posts at once. Send errors never reach the caller:
         * IllegalStateException is dropped silently, anything else is logged.
         */
        public final void sendEmpty(int what, long dueTime) {
            try {
                if (dueTime > 0L) {
                    this.handler.sendEmptyMessageDelayed(what, dueTime);
                } else {
                    this.handler.sendEmptyMessage(what);
                }
            } catch (IllegalStateException e) {
            } catch (Exception e) {
                SDKLogger.writeAuxLog("WM", "send empty message : " + e.toString());
            }

        }

        /**
         * Errors are logged and dropped.
         */
        public final void sendObject(int what, Object obj) {
            try {
                this.handler.obtainMessage(what, obj).sendToTarget();
            } catch (Exception e) {
                SDKLogger.writeAuxLog("WM", "send message : " + e.toString());
            }

        }
    }
}
