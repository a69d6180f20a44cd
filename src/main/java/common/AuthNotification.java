/*
 * Posts and cancels the single SmartAuth auth-request notification under a fixed id, so a newer
 * request replaces the one shown and cancel removes whichever is shown. show creates the
 * high-importance channel and picks the text. It then attaches a PendingIntent from
 * createPendingIntent that opens SAMainActivity with the request as extras. Tapping the
 * notification removes it, because of setAutoCancel.
 */
package common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.smartauth.SAMainActivity;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;

/**
 * The SmartAuth push auth request as a notification: it shows the authenticator's one-time code
 * (hidden while the screen is locked) and opens the SmartAuth screen with the request.
 */
public final class AuthNotification {
    private static final int NOTIFICATION_ID = 7301;
    private static final String CHANNEL_ID = "smartauth_auth";

    private AuthNotification() {
    }

    /** Opens the SmartAuth screen with the request as its push extras. */
    public static PendingIntent createPendingIntent(Context context, int notiType, String timeText, String authData, int validMillis) {
        Intent intent = new Intent(context, SAMainActivity.class);
        // NEW_TASK lets an activity start from a non-activity context such as a service;
        // SINGLE_TOP sends the intent to an instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(SAMainActivity.NOTI_TYPE_KEY, notiType);
        intent.putExtra(SAMainActivity.PUSH_TIME_KEY, timeText);
        intent.putExtra(SAMainActivity.PUSH_DATA_KEY, authData);
        // Whole seconds by integer division: 30000 ms gives 30, and 1999 ms gives 1.
        intent.putExtra(SAMainActivity.TIME_LIMIT_KEY, validMillis / 1000);
        // Every request uses request code 0, so FLAG_UPDATE_CURRENT makes the existing
        // PendingIntent carry the newest extras; FLAG_IMMUTABLE stops whoever fires the intent
        // from changing them.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void show(Context context, String timeText, String authData, int validMillis, boolean showCode) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel that already exists keeps its
        // settings, so repeating this on each show changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.sasvc_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // When showCode is false, a fixed locked-screen string takes the place of the code.
        String text = showCode
                ? SmartAuthManager.getAuthCode()
                : context.getString(R.string.sasvc_auth_locked);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(NotificationIdUtil.getNotificationIcon())
                .setContentTitle(context.getString(R.string.sasvc_auth_title))
                .setContentText(text)
                .setContentIntent(createPendingIntent(context, SAMainActivity.NOTI_PUSH, timeText, authData, validMillis))
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public static void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
