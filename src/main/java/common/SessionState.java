/*
 * Holds session state in static fields shared by all callers. Both transition methods record the
 * code, set the restriction and lock flags, and then open the result dialog.
 */
package common;

import android.app.Activity;

import com.telsarix.v3mobileplus.smartauth.SAMainActivity;

/**
 * Where the SmartAuth session stands after the last fault the screen handed over: the result code
 * (resultCode; the push receiver refuses pushes for device, carrier and server faults while
 * restrictMode holds), whether a result dialog holds the screen (locked) and whether a session is in
 * progress (active). A transition tells the user the code and hands the event back to the screen.
 */
public class SessionState {
    public static int resultCode = 0;
    public static boolean restrictMode = false;
    public static boolean locked = false;
    public static boolean active = false;

    public static void transition(Activity activity, int event, int code) {
        transitionWithMessage(activity, event, code, null);
    }

    /**
     * A pending-session event (the session cannot go on on this device) restricts pushes; the
     * result dialog locks the screen until it is answered.
     */
    public static void transitionWithMessage(Activity activity, int event, int code, String message) {
        resultCode = code;
        // Recomputed on every transition, so any event other than EVENT_PENDING_SESSION lifts the
        // restriction.
        restrictMode = event == SAMainActivity.EVENT_PENDING_SESSION;
        locked = true;
        // Set before showDialog runs; transition passes null, so an earlier message never carries
        // over.
        DialogHelper.lastMessage = message;
        DialogHelper.showDialog(activity, DialogHelper.TYPE_RESULT, event, code);
    }
}
