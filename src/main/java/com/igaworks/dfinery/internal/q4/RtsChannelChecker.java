/*
 * Creates the app's two notification channels and works out whether the real-time protection
 * notification can appear. createChannels must run before getRtsOffReason can see the RTS
 * channel's importance or group. Until then the channel lookup yields null, so only the app-wide
 * switch is checked. isRtsOn reduces the reason code to a yes or no.
 */
package com.igaworks.dfinery.internal.q4;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;

/**
 * The app's notification channels (Android 8+) and why real-time protection, which shows itself
 * through the ongoing notification on the RTS channel, is currently off:
 * 0 = on, 801 = the app's notifications are turned off, 802 = the RTS channel is turned off,
 * 804 = the group the RTS channel belongs to is blocked. The main screens show their "real-time
 * protection is off" bar and RTSOffSettingActivity for 801/802/804.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class RtsChannelChecker {
    public static final int RTS_ON = 0;
    public static final int APP_NOTIFICATIONS_OFF = 801;
    public static final int RTS_CHANNEL_OFF = 802;
    public static final int RTS_GROUP_OFF = 804;

    /** Creates (or renames) the RTS and the general channel. */
    public void createChannels(Context context) {
        // getSystemService can return null; then no channel is created at all.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // IMPORTANCE_LOW shows the ongoing notification without sound or a heads-up pop-up.
        NotificationChannel rts = new NotificationChannel(AntiVirusNotificationUtil.rtsChannelId,
                context.getString(R.string.noti_channel_rts), NotificationManager.IMPORTANCE_LOW);
        // No launcher badge is shown for the ongoing protection notification.
        rts.setShowBadge(false);
        // Creating a channel whose id already exists only updates its name and a few other fields,
        // and a user's choice to turn the channel off is kept, so this can run on every start.
        manager.createNotificationChannel(rts);
        NotificationChannel etc = new NotificationChannel(AntiVirusNotificationUtil.etcChannelId,
                context.getString(R.string.noti_channel_etc), NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(etc);
    }

    /** The reason real-time protection's notification cannot show, or 0 when it can. */
    public int getRtsOffReason(Context context) {
        // Checked first because the channel settings do not matter while the app's notifications
        // are off. For example, app off and RTS channel off together give 801, not 802.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return APP_NOTIFICATIONS_OFF;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel rts = manager.getNotificationChannel(AntiVirusNotificationUtil.rtsChannelId);
        // A null channel, one not created yet, is not treated as off and falls through to RTS_ON.
        if (rts != null && rts.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return RTS_CHANNEL_OFF;
        }
        // Channel groups can be blocked only from API 28. On Android 8 and 8.1 this check is
        // skipped, and only the app and channel switches count.
        if (rts != null && rts.getGroup() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.app.NotificationChannelGroup group = manager.getNotificationChannelGroup(rts.getGroup());
            if (group != null && group.isBlocked()) {
                return RTS_GROUP_OFF;
            }
        }
        return RTS_ON;
    }

    /** True while real-time protection's notification can show. */
    public boolean isRtsOn(Context context) {
        return getRtsOffReason(context) == RTS_ON;
    }
}
