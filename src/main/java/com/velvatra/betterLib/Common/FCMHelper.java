/*
 * Turns push data messages into a single high-priority notification and handles the tap on it.
 * handleRemoteMessage copies known keys from the message data into a JSONObject, hands it to
 * PushHelper, makes sure the channel exists, posts notification 8801, then stores NotiPress as
 * false. A tap reaches FCMBroadcastReceiver below API 31, or ActivityEntryBetterLib from API 31
 * up; the receiver cancels that notification and either brings tasks of V3_PACKAGE forward and
 * sends a local select broadcast when BetterLibService is running, or launches the app through its
 * URI scheme, then stores NotiPress as true. The static notificationManager links showNotification
 * and cancelNotification.
 */
package com.velvatra.betterLib.Common;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvatra.betterLib.Activity.ActivityEntryBetterLib;
import com.velvatra.betterLib.BetterLibService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.PushHelper;
import com.telsarix.v3mobileplus.R;

import org.json.JSONObject;

/**
 * Firebase Push 를 쉽게 설정하기 위한 Helper class
 */


public class FCMHelper {

    public SharedPreferences prefs;
    public static Timer timer;
    public static final String V3_PACKAGE = "com.telsarix.v3mobileplus";
    /**
     * Static so cancelNotification can reuse the manager stored by showNotification;
     * cancelNotification fills it itself when no notification has been shown yet in this process.
     */
    public static NotificationManager notificationManager;

    public static final String TAG = FCMHelper.class.getSimpleName();
    private static final String CHANNEL_ID = "Better_Push_Noti";
    public static int notificationCount = 0;

    /**
     * Because getToken only starts the fetch, this can return null even when a token exists, if
     * the task has not finished yet; callers must allow for null.
     */
    public static String getFcmToken() {
        // The token when Firebase already has it, else null (as the old FirebaseInstanceId.getToken()).
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        return token.isComplete() && token.isSuccessful() ? token.getResult() : null;
    }

    /**
     * Integer.MAX_VALUE lifts the result limit; each running service is matched by fully qualified
     * class name against BetterLibService. From API 26 getRunningServices reports only the
     * caller's own services.
     */
    public static boolean isServiceRunning(final Context context) {
        List<ActivityManager.RunningServiceInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
            Log.i("run service", "package name = " + serviceInfo.service.getClassName());
            if(serviceInfo.service.getClassName().equals(BetterLibService.class.getName()))
                return true;
        }

        return false;
    }

    /**
     * Cancels id 8801, the fixed id showNotification posts under, so it removes the one
     * notification this class shows; nothing happens if none is showing.
     */
    public static void cancelNotification(final Context context){
        if (notificationManager==null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(8801);
    }

    public void onTokenRefreshed(Context context) {
        Log.i(TAG, "Firebase Token refreshed");

    }

    /**
     * True only when the data map has service exactly equal to better, case-sensitive; a null
     * message, a null map or a missing key all give false. senderid is only logged.
     */
    public static boolean isBetterMessage(RemoteMessage rm, String senderid) {
        Log.i(TAG, "senderID = [" + senderid + "]");

        if (rm == null) {
            Log.i(TAG, "rm is null.. return!!");
            return false;
        }

        Map<String, String> map = rm.getData();
        if (map == null) {
            Log.i(TAG, "rm is null.. return!!");
            return false;
        }

        Log.i(TAG, "getData() = " + map);

        String service = map.get("service");
        Log.i(TAG, "service = " + service);

        if(service == null)
            return false;

        if (service.equals("better")) {
            return true;
        }

        return false;
    }

    public static boolean openV3Plus(Context context, String senderid) {
        // The app is opened through its custom-scheme URI rather than by component;
        // FLAG_ACTIVITY_NEW_TASK is needed because the context can be a receiver's, not an
        // activity. If nothing handles the URI, startActivity throws ActivityNotFoundException.
        Intent view = new Intent("android.intent.action.VIEW",
                Uri.parse("v3mobileplus://v3mpl?type=10"));

        view.addCategory("android.intent.category.BROWSABLE");
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.setComponent(null);

        Log.i("openV3PlusBetter", "Launcher V3 plus..." + view);
        context.startActivity(view);

        return true;
    }

    /**
     * Records whether the latest notification was tapped: arrival writes false, a tap in the
     * receiver writes true. apply saves asynchronously.
     */
    public static void setPressPreference(Context context, boolean onPress){
        Log.e(TAG, "setPressPreference = " + onPress);
        SharedPreferences prefs = context.getSharedPreferences("com.velvatra.betterLib", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NotiPress", onPress);
        editor.apply();
    }

    public static class FCMBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;

            try{
                // Runs before the branching, so the notification is removed even if a later step
                // throws.
                cancelNotification(context);

                String action = intent.getAction();
                Log.d(TAG, "onReceive = " + action);

                // When the service runs, existing tasks are brought forward and in-app listeners
                // are told through a local broadcast; otherwise the app is launched through its
                // URI.
                if(isServiceRunning(context)) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // At most 100 tasks, most recent first, and from API 21 only the caller's own;
                    // every task whose top activity belongs to V3_PACKAGE is moved to front, so
                    // with several matches the last one moved ends on top.
                    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
                    if (!tasks.isEmpty()) {
                        int size = tasks.size();
                        for (int i = 0; i < size; ++i) {
                            ActivityManager.RunningTaskInfo ti = tasks.get(i);
                            String pkgName = ti.topActivity.getPackageName();
                            if (pkgName.equals(V3_PACKAGE)) {
                                am.moveTaskToFront(ti.id, 0);
                            }
                        }
                    }

                    Intent promotionSelected = new Intent("com.velvatra.betterLib.ACTION_BETTERLIB_SELECT_NOTIFICATION");
                    // LocalBroadcastManager delivers only inside this process, to receivers
                    // registered for this action string.
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(promotionSelected);
                }else{
                    openV3Plus(context, "com.telsarix.v3mobileplus");
                }

                Log.d(TAG, "OnPress set true");
                setPressPreference(context, true);

            }catch(Exception ex){
                // Any failure, such as no handler for the launch URI, is printed and swallowed;
                // NotiPress then keeps its previous value.
                ex.printStackTrace();
            }
        }
    }

    /**
     * FCM 데이터 메시지로 푸시 정보를 만들고 노티피케이션을 노출한다.
     */
        public void handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        try {
            Bundle extras = new Bundle();

            Map<String, String> params = remoteMessage.getData();

            // notyType is fixed at 1 and only logged.
            int notyType = 1;

            Log.d("Service.Remote.FCM", "notyType : " + notyType);

            // Every listed key is copied whether present or not; JSONObject.put with a null value
            // removes the key, so missing fields are absent and optString falls back to its
            // default later.
            JSONObject pushObject = new JSONObject();
            pushObject.put("title", params.get("title"));
            pushObject.put("message", params.get("message"));
            pushObject.put("imageUrl", params.get("imageUrl"));
            pushObject.put("category", params.get("category"));
            pushObject.put("linkTypeCode", params.get("linkTypeCode"));
            pushObject.put("sub_category", params.get("sub_category"));
            pushObject.put("page_url", params.get("page_url"));
            pushObject.put("push_ad_param", params.get("push_ad_param"));
            pushObject.put("linkUrl", params.get("linkUrl"));
            pushObject.put("exposureTypeKey", params.get("exposureTypeKey"));
            pushObject.put("linkUrlTypeCode", params.get("linkUrlTypeCode"));
            pushObject.put("exposureLocationTypeCode", params.get("exposureLocationTypeCode"));
            pushObject.put("notif_cust_id", params.get("notif_cust_id"));

            Log.d(TAG, "pushObject : " + pushObject.toString());

            PushHelper pushHelper = new PushHelper(context);
            // PushHelper gets the JSON first; if processPush throws, the catch below skips the
            // notification and NotiPress is not reset.
            pushHelper.processPush(pushObject);

            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }


            // Repeated for every message; creating an existing channel id does not duplicate it,
            // and from API 26 the channel must exist before notify or the notification is not
            // shown.
            this.createNotificationChannel2(context);

            String yesAction = "YES";
            String cancelAction = "CANCEL";

            showNotification(context, pushObject, yesAction, cancelAction);

            // Reset after showing, so a later tap's true refers to this notification.
            setPressPreference(context, false);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Service.Remote.FCM","FCM 수신에 오류가 발생하였습니다.");
        }

    }

    /* Noti 채널 생성 */
    public final void createNotificationChannel2(Context context) {
        // Channels exist only from API 26; below that the builder's priority decides. The
        // channel_name resource serves as both name and description, and once the channel exists
        // the system keeps its importance even if this code changes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_name);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            /* Alert 채널 생성 */
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }

    /**
     * From API 26 the builder is tied to CHANNEL_ID, which createNotificationChannel2 must have
     * created; the channel-less constructor serves older versions.
     */
    public final NotificationCompat.Builder createNotificationBuilder(Context context, String title, String message) {

        NotificationCompat.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(R.drawable.betterlogo); // 노티피케이션 창에서 앱의 아이콘 이미지를 설정한다

        builder.setContentTitle(title); // 노티피케이션 창에서 가장 상단의 타이틀을 설정한다
        builder.setContentText(message); // 노티피케이션 창에서 두번째 줄의 텍스트를 설정한다
        builder.setPriority(NotificationCompat.PRIORITY_HIGH); // 사용자에게 얼마나 빨리 노출시킬 것인지를 설정한다(1. 높음 -> 즉시, 2. 중간 -> 소리 또는 음성이 발생하면서 노출, 3. 낮음 -> 노출은 되나 소리나 음성이 발생하지 않음)
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE); // 잠금화면에서 해당 노티피케이션을 공개할 것인지를 설정한다(1. 공개 -> 항상 노출, 2. 비공개 -> 잠금화면의 보안이 설정된 경우 대신 노출, 3. 개인 -> 잠금화면에서 비노출)
        builder.setAutoCancel(true); // true 일 경우 사용자가 노티피케이션을 클릭하면 바로 지워지도록 설정한다
        builder.setOnlyAlertOnce(false); // false 일 경우 노티피케이션을 재호출할 때마다 소리 및 진동이 날 수 있도록 설정한다
        builder.setShowWhen(true); // 노티피케이션 시간을 노출 유무를 설정한다
        builder.setGroup(CHANNEL_ID); // 채널 ID로 그룹 설정

        return builder;

    }

    /**
     * The notificationId doubles as request code, so with FLAG_UPDATE_CURRENT each push reuses and
     * updates one PendingIntent rather than creating another. From API 31 an activity is used
     * because a notification's broadcast receiver may no longer start activities, and
     * FLAG_IMMUTABLE is required there.
     */
    public final PendingIntent createPendingIntent(Context context, int notificationId, String yesAction) {

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent intent = new Intent(context, FCMBroadcastReceiver.class);
            intent.setAction(yesAction);
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // API 31 이상에서는 Activity로 처리한다

            Intent intent = new Intent(context, ActivityEntryBetterLib.class);
            intent.setAction(yesAction);
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        }

        return pendingIntent;

    }

    /* Notification 노출 */
    public final void showNotification(Context context, JSONObject pushObject, String yesAction, String cancelAction) {

        // A fixed id means each new push replaces the previous notification instead of stacking,
        // and cancelNotification removes it by the same 8801.
        int NOTIFICATION_ID = 8801;

        boolean shouldCreateFullScreenIntent = true;

        // IMPORTANCE_HIGH 채널의 Notification 생성
        String title = pushObject.optString("title", "TITLE");
        // Example: a message without a title field shows TITLE, since the key was never stored.
        String message = pushObject.optString("message", "MESSAGE");

        // The tap intent carries this action string, not the yesAction passed in.
        PendingIntent pendingIntent = createPendingIntent(context, NOTIFICATION_ID, "com.velvatra.betterLib.ACTION_BETTERLIB_RECEIVE_FIREBASEPUSH");

        NotificationCompat.Builder builder = createNotificationBuilder(context, title, message);
        builder.setContentIntent(pendingIntent); // 노티피케이션을 클릭할 경우 수행할 내용을 설정한다(목적에 따라서, PendingIntent.getBroadcast() 함수 또는 PendingIntent.getActivity() 함수 사용)
        // Only from API 31, where this PendingIntent opens an activity; with a full-screen intent
        // the system may launch it directly instead of showing a heads-up, for example when the
        // screen is off.
        if (shouldCreateFullScreenIntent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setFullScreenIntent(pendingIntent, true);
        }

        // Stores the manager in the static field so cancelNotification can reuse it later.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        Log.d("Service.Remote.FCM", "Notification built and notified.");

    }
}
