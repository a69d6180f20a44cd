package app;

import android.content.Context;

import org.json.JSONObject;

import support.LocalDatabase;

/**
 * Keeps a received BetterLib push (FCMHelper.handleRemoteMessage) so the service page can ask for
 * it when the user taps the notification (WebViewActivity askPushNotiData).
 */
public class PushHelper {
    private final Context context;

    public PushHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens its own store for each push and closes it once the data is saved, so no database
     * handle stays open between pushes.
     */
    public void processPush(JSONObject pushObject) {
        LocalDatabase store = new LocalDatabase(context);
        store.saveNotificationData(pushObject);
        store.close();
    }
}
