/*
 * Runs a repeating status sync: start schedules a task calling AppStatusManager.handleAction with
 * ACTION_SYNC, and the shared instance comes from the nested holder.
 */
package com.igaworks.dfinery.internal.appstatus;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class StatusTimer
{
    public static final int ACTION_SYNC = 1;

    public static final int ACTION_REQUEST = 0;

    /**
     * Only start reads this, so a change takes effect at the next start call.
     */
    public int intervalSeconds = 15;

    public TimerTask timerTask = null;

    public StatusTimer(){}

    public static StatusTimer getInstance()
    {
        return TimerHolder.getInstance();
    }

    public void setIntervalSeconds(int seconds)
    {
        this.intervalSeconds = seconds;
    }

    public void start(final Context context)
    {
        // Cancels any earlier task first, so each start replaces the schedule instead of adding
        // one.
        this.stop();

        this.timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                AppStatusManager.getInstance().handleAction(
                        context,
                        ACTION_SYNC,
                        null
                );
            }
        };

        Timer timer = new Timer();
        // Delay and period are both the interval in milliseconds: at 15 seconds the first sync
        // fires after 15000 ms, then every 15000 ms.
        timer.schedule(this.timerTask, this.intervalSeconds * 1000, this.intervalSeconds * 1000);
    }

    public void stop()
    {
        if (this.timerTask != null)
        {
            this.timerTask.cancel();
        }
    }

    public abstract static class TimerHolder
    {
        public static final StatusTimer instance = new StatusTimer();

        public static StatusTimer getInstance()
        {
            return instance;
        }
    }
}
