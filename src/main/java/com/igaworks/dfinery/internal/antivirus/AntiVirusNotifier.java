package com.igaworks.dfinery.internal.antivirus;

import android.content.Context;

import com.telsarix.v3mobileplus.utils.AppConfigOnClosingData;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

import java.util.Calendar;

/**
 * Decisions and events around the anti-virus function of InterOperationManager: when the MPL
 * config is due again, the function start/stop events, and whether the close notice may show.
 */
public final class AntiVirusNotifier {

    private static final AntiVirusNotifier INSTANCE = new AntiVirusNotifier();

    public static AntiVirusNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * True when a 9 o'clock (local time) lies after lastReqTime and not after now, i.e. the
     * config was last asked for before today's 9:00 (or yesterday's, before 9:00 today).
     * A lastReqTime of 0 (never asked) gives true.
     */
    public boolean isPastNineAmSince(long lastReqTime) {
        return isPastNineAmSince(lastReqTime, System.currentTimeMillis());
    }

    /**
     * Taking now as a parameter makes the result independent of the clock.
     */
    boolean isPastNineAmSince(long lastReqTime, long now) {
        Calendar nine = Calendar.getInstance();
        nine.setTimeInMillis(now);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        nine.set(Calendar.MILLISECOND, 0);
        // Example: at 08:30, today's 9:00 is still ahead, so the previous day's 9:00 is used. A
        // request at 10:00 that previous day then gives false, and one at 08:00 gives true.
        if (nine.getTimeInMillis() > now) {
            // Calendar.add rolls the month and year back as needed, for example from the 1st to
            // the last day of the previous month.
            nine.add(Calendar.DAY_OF_MONTH, -1);
        }
        // A lastReqTime exactly at 9:00 counts as already asked and gives false.
        return lastReqTime < nine.getTimeInMillis();
    }

    /**
     * Logs "FUNCTION_START" or "FUNCTION_STOP" as an analytics event, only when the MPL config
     * turns that event on (function_start / function_stop, off by default).
     */
    public void logFunctionEvent(Context context, String event, int serviceType, String clientPkg, String key) {
        if (context == null || event == null) {
            return;
        }
        boolean enabled;
        if ("FUNCTION_START".equals(event)) {
            enabled = MplConfig.getInstance().isFunctionStart(context, false);
        } else if ("FUNCTION_STOP".equals(event)) {
            enabled = MplConfig.getInstance().isFunctionStop(context, false);
        } else {
            // Any other event name is never logged.
            enabled = false;
        }
        if (!enabled) {
            return;
        }
        // A null package or key is logged as an empty string.
        AnalyticsLogger.logEnd(context, event, clientPkg == null ? "" : clientPkg, key == null ? "" : key, serviceType);
    }

    /**
     * The close notice follows the closing config: the remote one when loaded (period 0 = off,
     * -1 = every time, else at most once per that many days since the last show), else the
     * locally stored close-app config, which must be present.
     */
    public boolean shouldShowNotification(Context context) {
        AppConfigOnClosingData config = RemoteUtil.INSTANCE.getAppConfigOnClosing();
        if (config != null) {
            int period = config.getPeriod();
            if (period == 0) {
                return false;
            }
            if (period != -1) {
                long lastShowTime = new PreferenceStore().getLong(context, AntiVirusNotificationUtil.closeNotiShowTimeKey, 0L);
                // The multiplication is done in long, so large periods do not overflow int.
                // Example: with period 3, the result is true only once now is strictly past the
                // last show plus 259200000 ms. A last show of 0 (never shown) gives true.
                return System.currentTimeMillis() > lastShowTime + period * 86400000L;
            }
            return true;
        }
        String local = MplConfig.getInstance().getCloseAppConfig(context, "");
        // Without a remote config, a missing or empty local close-app config means no notice.
        return local != null && !local.isEmpty();
    }
}
