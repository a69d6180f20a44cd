/*
 * Android Handler that forwards each message to an IOnHandlerMessage it holds only through a
 * WeakReference, so a queued message does not keep that receiver reachable; once the receiver has
 * been collected, messages are dropped silently.
 */
package com.dalronia.openpasscore.application.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler
{
    private final WeakReference<IOnHandlerMessage> mHandlerActivity;

    public interface IOnHandlerMessage
    {
        // callback from weak ref handler for activity
        void handleMessage(Message msg);
    }

    public WeakRefHandler(IOnHandlerMessage activity)
    {
        mHandlerActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        IOnHandlerMessage activity = mHandlerActivity.get();

        if (activity == null)
            return;

        activity.handleMessage(msg);
    }
}
