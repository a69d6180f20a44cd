/*
 * Manages notification IDs that are grouped in blocks of 10000. NotificationId gives each group's
 * base number, cancelNotificationGroup removes every active notification whose ID divided by 10000
 * matches, and createTimestampId builds an ID from the current month down to the second.
 */
package com.telsarix.v3mobileplus.utils.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.telsarix.v3mobileplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class NotificationIdUtil {

    // 같은 그룹(아이디 / 10000)에 속한 알림을 모두 내린다.
    public static void cancelNotificationGroup(Context context, NotificationId notificationId){
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Integer division picks the block: NOTIBOARD (20000) and NOTIBOARD_GROUP (29999) both
        // give 2, so either one cancels IDs 20000 to 29999. getActiveNotifications needs Android
        // 6.0 or later and lists only this app's notifications.
        int groupId = NotificationId.getIdValue(notificationId)/10000;
        for(StatusBarNotification sNoti : mNotifyManager.getActiveNotifications()){
            if(groupId==(sNoti.getId()/10000)){
                mNotifyManager.cancel(sNoti.getId());
            }
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.v3_plus_48_w;
    }

    public enum NotificationId {
        //group area and start nof number
        NOTICE(10000),
        NOTIBOARD(20000),
        AGREEMENT(30000),
        /**
         * The last number of NOTIBOARD's group range.
         */
        NOTIBOARD_GROUP(29999),
        NOTI_ETC(50000);

        private final int value;
        private NotificationId(int value) { this.value = value; }

        public int getValue() { return value; }

        public static int getIdValue(NotificationId id){
            return id.value;
        }

        /**
         * Returns a new array each call, in declaration order, the same order as values().
         */
        public static NotificationId[] getAllIds(){
            return new NotificationId[]{NOTICE, NOTIBOARD, AGREEMENT, NOTIBOARD_GROUP, NOTI_ETC};
        }
    }

    public static int createTimestampId(){
        Date date = new Date();
        SimpleDateFormat sd = new SimpleDateFormat("MMddHHmmss", Locale.KOREA);
        String timestamp = sd.format(date);

        // For example, 3 May 14:07:09 formats as "0503140709" and parses to 503140709. The largest
        // possible value, 1231235959, stays below Integer.MAX_VALUE (2147483647).
        return Integer.parseInt(timestamp);
    }

}
