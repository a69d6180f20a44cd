/*
 * Posts a high-priority notification that opens AdAgreeInfoByPushActivity with an ad-consent date
 * as the AD_PUSH_INFO_V3MPLUS_AD_AGREE_DATE extra. handleAdAgreeBundle takes the date from a push
 * bundle and passes it to showAdAgreePush. showAdAgreePush posts only when isAdAgreePushInfo
 * confirms three things: the type matches, the date entry is present, and PushAgreementState
 * reports both the news-info and advertisement agreements as given.
 */
package com.igaworks.dfinery.internal.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainmenu.pushsetting.adagreeinfobypush.AdAgreeInfoByPushActivity;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;
import com.igaworks.dfinery.internal.n2.PushAgreementState;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.util.HashMap;

public abstract class AdAgreePushNotifier {
    /**
     * Checks run in order. A type that does not match, or a date entry that is missing or null,
     * returns false before PushAgreementState is read. A null type throws NullPointerException.
     */
    public static boolean isAdAgreePushInfo(Context context, String type, HashMap msgData) {
        if (!type.equals("AD_PUSH_INFO_V3MPLUS_AD_AGREE")) {
            return false;
        }
        if (msgData.get("AD_PUSH_INFO_V3MPLUS_AD_AGREE_DATE") == null) {
            return false;
        }
        return PushAgreementState.isNewsInfoAgreed(context) && PushAgreementState.isAdvertisementAgreed(context);
    }

    public static void handleAdAgreeBundle(Context ctx, Bundle bundle) {
        String eventAdTm = bundle.getString("EventAdTm");
        String alimAdAgreeTm = bundle.getString("AlimAdAgreeTM");
        // Either timestamp triggers the push; EventAdTm is passed on when present, otherwise
        // AlimAdAgreeTM is passed on as the date entry.
        if (eventAdTm != null || alimAdAgreeTm != null) {
            HashMap text_data = new HashMap();
            text_data.put("AD_PUSH_INFO_V3MPLUS_AD_AGREE_DATE", eventAdTm != null ? eventAdTm : alimAdAgreeTm);
            showAdAgreePush(ctx, text_data);
        }
    }

    public static void showAdAgreePush(Context ctx, HashMap msgData) {
        // Returns without notifying when the context or the map is null or the map is empty.
        if (ctx == null || msgData == null || msgData.size() == 0) {
            return;
        }
        boolean isAdAgree = isAdAgreePushInfo(ctx, "AD_PUSH_INFO_V3MPLUS_AD_AGREE", msgData);
        if (isAdAgree) {
            Intent intent = new Intent(ctx, AdAgreeInfoByPushActivity.class);
            if (isAdAgree) {
                intent.putExtra("AD_PUSH_INFO_V3MPLUS_AD_AGREE_DATE", (String) msgData.get("AD_PUSH_INFO_V3MPLUS_AD_AGREE_DATE"));
            }
            // The fixed AGREEMENT request code is passed with FLAG_UPDATE_CURRENT, the flag that
            // updates the extras of a matching PendingIntent that already exists.
            PendingIntent pendingIntentA = new ActivityCompatHelper().createPendingIntent(ctx, NotificationIdUtil.NotificationId.AGREEMENT.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From API 26 (O) a notification needs a channel id, so the etc channel is used there.
            // Older releases use the builder without a channel.
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(ctx, AntiVirusNotificationUtil.etcChannelId) : new NotificationCompat.Builder(ctx);
            builder.setSmallIcon(NotificationIdUtil.getNotificationIcon());
            builder.setTicker(ctx.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(ctx.getResources().getString(R.string.AGR_EXPR_TTL01));
            builder.setContentText(ctx.getResources().getString(R.string.AGR_EXPR_DES01));
            builder.setContentIntent(pendingIntentA);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            // PRIORITY_HIGH takes effect before API 26. From API 26 the channel's importance
            // decides instead.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationIdUtil.createTimestampId(), builder.build());
        }
    }
}
