/*
 * Handles SAService's timeout message on the main looper, so the cleanup always runs on the UI
 * thread, whichever thread sent the message.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsarix.v3mobileplus.smartauth.SAService;

/**
 * SAService's timer on the main thread. When the alerted auth request is about to expire
 * (SAService.MSG_TIMEOUT, arg1 = seconds it had left, obj = its data), it reports the timeout, takes
 * the notification and the request away and lets the service move on to the next request.
 */
public class SAServiceHandler extends Handler {
    private final SAService service;

    public SAServiceHandler(SAService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != SAService.MSG_TIMEOUT) {
            return;
        }
        SmartAuthManager manager = SmartAuthManager.getInstance(service);
        // The detail joins the session id and the seconds left, e.g. "S1_5" when arg1 is 5, and
        // the session time goes with it.
        SAService.logEvent(service, "AUTHENTICATOR", "AUTH_TIMEOUT",
                manager.getSessionId() + "_" + msg.arg1, manager.getSessionTime());
        // The notification and the queue entry go first, so the queue processing triggered last no
        // longer sees the expired request.
        AuthNotification.cancel(service);
        SAService.removeEntry((String) msg.obj);
        SAService.triggerProcessQueue(service);
    }
}
