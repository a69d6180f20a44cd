/*
 * Receives Firebase Cloud Messaging pushes, turns them into system notifications and keeps the
 * device's push token registered with the server. A lazily created singleton owns a separately
 * named FirebaseApp, a repeating Timer and the current ATRegFCM task. The token-refresh callback
 * restarts the timer. Each tick fetches a token, compares it with the stored one and launches
 * registration until the tokens match, registration succeeds or the try counter passes ten.
 * handleMessage maps the data payload into a Bundle according to the push name and posts
 * notification 8801. Its actions come back through FCMBroadcastReceiver, SKIntentService or
 * ActivityEntryPoint, depending on the API level.
 */
package com.dalronia.openpasscore.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.activity.ActivityEntryPoint;
import com.dalronia.openpasscore.application.activity.ActivityVerifyCode;
import com.dalronia.openpasscore.asynktask.OnAsynkTaskResult;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dao.PushMsgsDAO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.service.SKIntentService;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PermissionUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public class FCMHelper {
    /**
     * Handles taps on notification actions that createPendingIntent routes here below Android 12.
     * A rejection is forwarded to SKIntentService, while confirm and announcement actions open
     * ActivityEntryPoint; both paths carry over the tapped intent's extras.
     */
    public static class FCMBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            try {
                // Every action first removes notification 8801 from the shade, including head-up
                // and unknown actions.
                FCMHelper.dismissNotification();
                String action = intent.getAction();
                // A switch on a String throws NullPointerException when the action is null, and
                // the catch below reports that as a debug toast.
                switch (action) {
                    case "com.dalronia.openpasscore.NOTIFICATION_NO":
                        //거절
                        context.startService(
                                new Intent(context, SKIntentService.class).setAction(action).putExtras(intent.getExtras())
                        );
                        break;
                    case "com.dalronia.openpasscore.NOTIFICATION_YES":
                    case "com.dalronia.openpasscore.NOTIFICATION_NOTI":
                        //확인, 공지사항 확인
                        if(Global.getInstance().getActivityMain() != null) {
                            Global.getInstance().finishActivityMain();
                        }

                        // FLAG_ACTIVITY_NEW_TASK is required because a BroadcastReceiver's context
                        // is not an Activity.
                        context.startActivity(
                                new Intent(context, ActivityEntryPoint.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(intent.getExtras())
                        );
                        break;
                    case "com.dalronia.openpasscore.NOTIFICATION_HEAD_UP":
                    default:
                        break;
                }

                // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade; apps may only send
                // it below Android 12.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastFactory.showD(Global.getInstance().getActivity(), "FCM 수신에 오류가 발생하였습니다.", null);
            }
        }
    }

    /**
     * Non-null exactly while a registration loop is scheduled; isRegistrationTimerRunning reports
     * this, and terminateRegistrationTimer clears it together with the try counter.
     */
    private Timer mTimer;
    private ATRegFCM mRegisterTask;
    /**
     * Counts attempts: ticks that found no token or no finished device registration, plus
     * completed ATRegFCM calls. A tick that sees a value above 10 stops the loop.
     */
    private int mFcmTokenSendTryCount = 0;

    private FirebaseApp mFbApp;

    /**
     * Builds the shared base notification. On Android 8 and later it is bound to the
     * "op_noti_ch_push" channel, which must already exist for the system to show anything; older
     * versions use the channel-less builder. DEFAULT_ALL adds sound, vibration and lights, and
     * auto-cancel removes the notification once it is tapped.
     */
    private NotificationCompat.Builder createDefaultNotificationBuilder(String title, String message) {
        Context context = Global.getInstance().getApplicationContext();
        NotificationCompat.Builder notiBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder = new NotificationCompat.Builder(context, "op_noti_ch_push");
        } else {
            notiBuilder = new NotificationCompat.Builder(context);
        }

        Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.noti_big);

        notiBuilder.setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.plus_96_ico_w)
                .setTicker(StringUtil.getString(R.string.noti_ticker))
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setColorized(true).setColor(Color.BLACK)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL);
        return notiBuilder;
    }

    /**
     * Chooses the PendingIntent target per API level. Below Android 12, every action except
     * HEAD_UP goes to FCMBroadcastReceiver as a broadcast. From Android 12 the receiver is
     * bypassed: NO starts SKIntentService as a foreground service, every other action opens
     * ActivityEntryPoint directly, and FLAG_IMMUTABLE is added because that level demands an
     * explicit mutability flag.
     */
    private PendingIntent createPendingIntent(Context context, int requestCode, String action, Bundle extra) {
        // FLAG_CANCEL_CURRENT discards an earlier PendingIntent with the same request code and
        // equal intent, meaning the same action. A new push's extras therefore replace the old
        // ones instead of being reused.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent i = new Intent(context, FCMBroadcastReceiver.class);
            i.setAction(action).putExtras(extra);

            if(action.equals("com.dalronia.openpasscore.NOTIFICATION_HEAD_UP")) {
                return PendingIntent.getActivity(context, requestCode, i, flag);
            } else {
                return PendingIntent.getBroadcast(context, requestCode, i, flag);
            }
        } else {
            boolean isService = action.equals("com.dalronia.openpasscore.NOTIFICATION_NO");
            Intent i = new Intent(context, (isService ? SKIntentService.class : ActivityEntryPoint.class));
            i.setAction(action).putExtras(extra);
            flag |= PendingIntent.FLAG_IMMUTABLE;
            if (isService) {
                return PendingIntent.getForegroundService(context, requestCode, i, flag);
            } else {
                return PendingIntent.getActivity(context, requestCode, i, flag);
            }
        }
    }

    /**
     * Every notification this class posts uses id 8801, so this one call clears whichever push or
     * announcement is showing.
     */
    public static void dismissNotification() {
        NotificationManager nm = (NotificationManager) Global.getInstance().getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(8801);
    }

    /**
     * Scans this app's currently shown notifications for the id. getActiveNotifications needs API
     * 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isNotificationActive(int notificationId) {
        NotificationManager nm = (NotificationManager) Global.getInstance().getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] allActiveNotifications = nm.getActiveNotifications();

        for (StatusBarNotification activeNotification : allActiveNotifications) {
            if (activeNotification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives an announcement a single confirm action. The same NOTI PendingIntent serves as both
     * the tap target and the button, and posting with id 8801 replaces any push notification
     * already shown.
     */
    private void showAnnounceNotification(Bundle data) {
        Context context = Global.getInstance().getApplicationContext();

        PendingIntent confirmPendingIntent = createPendingIntent(context, 8801, "com.dalronia.openpasscore.NOTIFICATION_NOTI", data);
        NotificationCompat.Builder notiBuilder = createDefaultNotificationBuilder(data.getString("title"), data.getString("content"));
        notiBuilder.setContentIntent(confirmPendingIntent).addAction(R.mipmap.ic_noti_temp, StringUtil.getString(R.string.noti_yes), confirmPendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(8801, notiBuilder.build());
    }

    private void showNotification(Bundle data, String confirmStr, String cancelStr) {
        Context context = Global.getInstance().getContext();

        // All three intents share request code 8801 but differ by action, so they are separate
        // PendingIntents and do not overwrite one another.
        PendingIntent headUpPendingIntent = createPendingIntent(context, 8801, "com.dalronia.openpasscore.NOTIFICATION_HEAD_UP", data);
        PendingIntent cancelPendingIntent = createPendingIntent(context, 8801, "com.dalronia.openpasscore.NOTIFICATION_NO", data);
        PendingIntent confirmPendingIntent = createPendingIntent(context, 8801, "com.dalronia.openpasscore.NOTIFICATION_YES", data);

        // Masks uiMode down to its night bits so that it can be compared with UI_MODE_NIGHT_YES.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        NotificationCompat.Builder notiBuilder = createDefaultNotificationBuilder(data.getString("title"), data.getString("content"));
        notiBuilder
                .setContentIntent(confirmPendingIntent)
                .addAction(R.mipmap.ic_noti_temp, cancelStr, cancelPendingIntent)
                .addAction(R.mipmap.ic_noti_temp, confirmStr, confirmPendingIntent);


        // The full-screen head-up intent is attached only below Android 12.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            notiBuilder.setFullScreenIntent(headUpPendingIntent, true);
        }

        // In dark mode this replaces the black accent colour set by the base builder with light
        // gray.
        if(currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            notiBuilder.setColor(Color.LTGRAY);
        }

        NotificationManager nm = (NotificationManager) Global.getInstance().getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(8801, notiBuilder.build());
        LogUtil.i("Service.Remote.FCM","Notification built and notified.");

        // 알림이 표시되지 않았고 알림 권한도 없으면 서비스로 처리
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!isNotificationActive(8801)) {
                Context appCTX = Global.getInstance().getApplicationContext();
                if(!PermissionUtil.isPermissionAllowed(PermissionUtil.PERMISSION_LIST_NOTI)) {
                    Intent intent = new Intent(appCTX, SKIntentService.class);
                    intent.setAction("com.dalronia.openpasscore.NOTIFICATION_MSG").putExtras(data);
                        appCTX.startService(intent);
                }
            }
        }
    }

    /**
     * Turns Firebase's asynchronous token request into a blocking call. The completion listener
     * stores the token, or "" on failure, in an AtomicReference, and the caller polls it every 500
     * ms until it is no longer null. The result is the token; "" when the request fails or cannot
     * be issued; or null if the wait is interrupted. Task listeners run on the main thread by
     * default, so calling this from the main thread would never return.
     */
    public String getToken() {
        AtomicReference<String> token = new AtomicReference<>(null);

        try {
            mFbApp.get(FirebaseMessaging.class).getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            LogUtil.d("Service.Remote.FCM","TOKEN: " + task.getResult());
                            token.set(task.getResult());
                        } else {
                            // Failure is marked with "" rather than null, so that the polling loop
                            // below still ends.
                            token.set("");
                            try {
                                // getResult on a failed task throws, which the nested catch
                                // absorbs by logging the exception instead.
                                if(task.getResult() != null) {
                                    LogUtil.e("Service.Remote.FCM","TOKEN: " + task.getResult());
                                }
                                if(task.getException() != null) {
                                    LogUtil.e("Service.Remote.FCM","TOKEN: " + task.getException());
                                }
                            } catch (Exception ex) {
                                LogUtil.e("Service.Remote.FCM","TOKEN: " + task.getException());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Service.Remote.FCM","getToken() error." + "\n" + e.getLocalizedMessage());
            // compareAndSet keeps any token the listener has already stored and fills in "" only
            // if nothing was set, so the wait loop cannot spin forever after an exception here.
            token.compareAndSet(null, "");
        }


        try {
            // No timeout applies; the loop ends only once the listener or the catch above has set
            // a value.
            while (token.get() == null) {
                Thread.sleep(500);
            }
            return token.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts an incoming data message into a Bundle and a notification. An open
     * ActivityVerifyCode is finished first. The "name" field selects the branch; any name other
     * than "cloud" or "noti" takes the remote-auth branch, because default shares its case. Any
     * exception, such as a missing field, is caught and only logged, and no notification is shown.
     */
    public void handleMessage(Context context, RemoteMessage remoteMessage) {
        DebugHelper.timerStart(DebugHelper.TIMER_PUSH_NOTIFY);
        LogUtil.d(DebugHelper.TIMER_PUSH_NOTIFY, "STARTED");

        // Stores the caller's context in Global before the notification helpers read Global's
        // application context.
        Global.getInstance().setApplicationContext(context);
        try {
            Bundle data = new Bundle();
            Map<String, String> msgMap = remoteMessage.getData();

            if(Global.getInstance().getActivity() instanceof ActivityVerifyCode) {
                Global.getInstance().finishActivity();
            }

            String pushType = msgMap.get("name");

            LogUtil.d("Service.Remote.FCM", "test ==> onMessageReceived :: "+msgMap);

            LogUtil.d("Service.Remote.FCM", "push name : " + pushType);
            data.putString("push_type", pushType);
            switch (pushType) {
                case "remote_auth":
                default:
                    data.putString("channel", msgMap.get("channel"));
                    data.putString("dev_id", msgMap.get("dev_id"));
                    // Spaces in verify are turned back into '+', for example "ab c" becomes
                    // "ab+c". A missing verify field throws here.
                    data.putString("verify", msgMap.get("verify").replaceAll(" ", "+"));
                    data.putString("gateway", msgMap.get("gateway"));
                    data.putString("name", msgMap.get("name"));
                    data.putString("comp_id", msgMap.get("comp_id"));
                    data.putString("storage", msgMap.get("storage"));

                    if (msgMap.get("name").equals("push_message")) {
                        data.putString("title", msgMap.get("title"));
                        data.putString("content", msgMap.get("content"));
                    }

                    LogUtil.d("From: " + remoteMessage.getFrom());

                    // Check if message contains a data payload.
                    if (remoteMessage.getData().size() > 0) {
                        LogUtil.d("Message data payload: " + remoteMessage.getData());
                    }

                    // Remote-auth notifications always end up with the fixed title and message
                    // resources.
                    data.putString("title", StringUtil.getString(R.string.noti_title_push));
                    data.putString("content", StringUtil.getString(R.string.noti_msg_push));

                    showNotification(data, StringUtil.getString(R.string.noti_yes), StringUtil.getString(R.string.noti_cancel));

                    LogUtil.d(DebugHelper.TIMER_PUSH_NOTIFY, "ELAPSED: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_NOTIFY));
                    DebugHelper.timerReset(DebugHelper.TIMER_PUSH_NOTIFY);
                    break;

                case "cloud":

                    data.putString("title", msgMap.get("title"));
                    data.putString("content", msgMap.get("body"));
                    // requestCode must be a numeric string; a missing or non-numeric value makes
                    // parseInt throw, so the notification is skipped.
                    data.putInt("requestCode", Integer.parseInt(msgMap.get("requestCode")));

                    if(msgMap.containsKey("subjectDn")) {
                        data.putString("subjectDn", msgMap.get("subjectDn"));
                    }

                    showNotification(data, "확인하러 가기", "닫기");
                    break;

                case "noti":
                    LogUtil.d("Service.Remote.FCM", "COMP_ID : "+msgMap.get("comp_id"));
                    LogUtil.d("Service.Remote.FCM", "TITLE : "+msgMap.get("title"));
                    LogUtil.d("Service.Remote.FCM", "CONTENT : "+msgMap.get("content"));

                    data.putString("title", msgMap.get("title"));
                    data.putString("content", msgMap.get("content"));

                    // Stores the announcement and runs deleteNotiMessageData before showing it, so
                    // a database exception here means no notification appears.
                    PushMsgsDAO saveModel = new PushMsgsDAO();

                    saveModel.saveMsg(msgMap.get("comp_id"), null, msgMap.get("title"),msgMap.get("content"));
                    DBOpenHelper.getInstance().deleteNotiMessageData();

                    showAnnounceNotification(data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Service.Remote.FCM", "FCM 수신에 오류가 발생하였습니다.");
        }
    }

    /**
     * A new token makes any running loop stale, so the timer is stopped, which resets the counter,
     * and then restarted in forced mode without toasts.
     */
    public void handleTokenRefreshed(Context context) {
        LogUtil.i("Service.Remote.FCM","Token refreshed");
        Global.getInstance().setApplicationContext(context);
        terminateRegistrationTimer();
        startRegistration(true, false);
    }

    /**
     * Schedules a timer that fires at once and then every 2 s. While a timer exists, a non-forced
     * call does nothing and a forced call replaces it. Each tick skips its work while the previous
     * ATRegFCM task is still running, so at most one registration request is in flight. getToken
     * blocks the timer thread while it waits.
     */
    public void startRegistration(boolean isForce, boolean isPopup) {
        if (mTimer != null) {
            if (isForce) {
                terminateRegistrationTimer();
            } else {
                return;
            }
        }

        LogUtil.i("Service.Remote.FCM","Timer starting...");
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When every attempt fails, the counter reaches 11 after eleven counted attempts,
                // and the next tick stops the loop.
                if (mFcmTokenSendTryCount > 10) {
                    terminateRegistrationTimer();
                    return;
                }

                if (mRegisterTask == null || mRegisterTask.getStatus() == AsyncTask.Status.FINISHED) {
                    LogUtil.i("Service.Remote.FCM","Timer running: " + mFcmTokenSendTryCount);

                    String newToken = getToken();
                    String myToken = PreferencesUtil.getString("FCM_TOKEN", "");
                    LogUtil.d("Service.Remote.FCM","myToken:  " + myToken + "\nnewToken: " + newToken);

                    boolean isMyTokenExists = StringUtil.isNotNull(myToken);
                    // The preference defaults to "Y" and only "N" counts as finished, so until it
                    // is set every tick just raises the counter.
                    boolean isInitialRegistrationFinished = PreferencesUtil.getString("DEVICE_KEY_INITIAL_REGISTRATION", "Y").equals("N");

                    if (StringUtil.isNull(newToken)) {
                        LogUtil.e("Service.Remote.FCM","Cannot get token from google.");
                        mFcmTokenSendTryCount++;
                    } else if (!isInitialRegistrationFinished) {
                        LogUtil.i("Service.Remote.FCM","Device is not registered yet.");
                        mFcmTokenSendTryCount++;
                    } else if (isMyTokenExists && myToken.equals(newToken)) {
                        LogUtil.i("Service.Remote.FCM","Token is already registered");
                        terminateRegistrationTimer();
                    } else {
                        // The callback counts every completed attempt. Success stops the timer. On
                        // failure only popup mode stops it at once; otherwise a later free tick
                        // retries.
                        mRegisterTask = new ATRegFCM(new OnAsynkTaskResult() {
                            @Override
                            public void onTaskCompleted(int code, String msg, Bundle data) {
                                mFcmTokenSendTryCount++;

                                if (code == 0) {
                                    LogUtil.i("Service.Remote.FCM","Token registered.");
                                    if(isPopup) {
                                        ToastFactory.showI(Global.getInstance().getActivity(), "FCM 토큰이 정상 등록 되었습니다.", null);
                                    }
                                    terminateRegistrationTimer();
                                } else {
                                    LogUtil.i("Service.Remote.FCM", "Registration failed: " + code);
                                    if(isPopup) {
                                        ToastFactory.showI(Global.getInstance().getActivity(), StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_REGISTER_FCM_ERROR) + "(" + msg + ")", null);
                                        terminateRegistrationTimer();
                                    }
                                }
                            }
                        });
                        mRegisterTask.execute();
                    }
                }
            }
        }, 0, 2000);
    }

    /**
     * Cancels the timer and zeroes the counter so that the next startRegistration counts from
     * scratch; does nothing when no timer exists. An ATRegFCM task already running is left to
     * finish.
     */
    public void terminateRegistrationTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mFcmTokenSendTryCount = 0;
            mTimer = null;
        }
    }

    /**
     * True only when the message's sender id equals the given string; a null message or sender
     * gives false.
     */
    public static boolean isMyMessage(RemoteMessage remoteMessage, String token) {
        return (remoteMessage != null && remoteMessage.getFrom() != null && remoteMessage.getFrom().equals(token));
    }

    public boolean isRegistrationTimerRunning() {
        return this.mTimer != null;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * guarantees a single construction even under concurrent calls.
     */
    public static class SingleInstanceHolder {
        private static final FCMHelper INSTANCE = new FCMHelper();

        private SingleInstanceHolder() {}
    }

    public static FCMHelper getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }

    /**
     * Registers a Firebase app under its own name "MyPassFb" with explicitly set options, kept
     * apart from the default app and used for token requests. Global's context must be available
     * when getInstance is first called, and initializing the same name twice would throw.
     */
    private FCMHelper() {
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                .setProjectId("YOUR_PROJECT_ID")
                .setApiKey("YOUR_API_KEY")
                .setApplicationId("YOUR_APPLICATION_ID");
        FirebaseApp.initializeApp(Global.getInstance().getContext(), builder.build(), "MyPassFb");
        mFbApp = FirebaseApp.getInstance("MyPassFb");
    }
}
