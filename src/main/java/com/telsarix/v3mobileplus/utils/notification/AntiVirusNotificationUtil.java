/*
 * Builds, shows and cancels the app's status-bar notifications and starts the close-app dialog,
 * all through static methods that share one recipe: createBuilder picks the channel,
 * notificationIconResourceOptions sets icon, ticker, time and text, and a PendingIntent decides
 * what a tap opens. The status slot under V3M_PLUS_AV_STATUS_BAR_ID holds either the protection
 * status, whose numbered icon follows BindingManager counts, or a scan status. The shared volatile
 * notificationState is 1 while a scan notice is showing, and type-0 status refreshes are skipped
 * until a cancel or warning resets it to 0. Warnings, the background-data prompt, and remote and
 * push notices each use their own fixed ID, so they can be replaced or cancelled on their own. For
 * close-app content, the remote closing config from RemoteUtil takes precedence over the JSON
 * stored by MplConfig, and PreferenceStore keeps the time it was last shown.
 */
package com.telsarix.v3mobileplus.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;
import com.telsarix.v3mobileplus.interoperation.antivirus.ScanResultActivity;
import com.telsarix.v3mobileplus.mainmenu.productinfo.V3MPlusProductInfoActivity;
import com.telsarix.v3mobileplus.interoperation.avinfowebview.AVInfoActivity;
import com.telsarix.v3mobileplus.mainwebview.MPLInterfaceActivity;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.n2.PushMessageHandler;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;
import com.igaworks.dfinery.internal.logging.ServiceChecker;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Abstract only so it cannot be instantiated; every member, including the nested receiver and the
 * shared state field, is static.
 */
public abstract class AntiVirusNotificationUtil {

    public static String LOG_TAG = "AntiVirusNotificationUtil";
    public static String etcChannelId = "mpl_notification_channel_etc";     // 각 notification 의 채널 아이디 설정
    /**
     * Channel for the status, scan-state and warning notifications built by
     * buildStatusNotification and showNotificationByType; etcChannelId carries the scan notice,
     * the close-app notice and push notices. Below Android 8.0 createBuilder ignores both.
     */
    public static String rtsChannelId = "mpl_notification_channel_rts";

    /**
     * PreferenceStore key holding the epoch millis of the last close-app notice or dialog;
     * showAppCloseDialog adds the remote period in days to it to decide whether to show again.
     */
    public static String closeNotiShowTimeKey = "KEY_AV_CLOSE_NOTI_SHOW_TIME";
    /**
     * Keys for fields of the close-app config; of these, only pushTypeKey is read in this class,
     * as an int, and the value 2 makes the notice drop out while notifications are disabled for
     * the app.
     */
    public static String closeAppConfigVersionKey = "closeAppConfigVersion";
    public static String pubStartDateKey = "pubStDt";
    public static String pubEndDateKey = "pubEnDt";
    public static String pushTypeKey = "pushType";
    public static String alimTypeKey = "alimType";
    public static String appVersionKey = "appVersion";
    public static String showOptionKey = "showOption";

    /**
     * Broadcast target for the type-3 notification's tap and its action button. It removes that
     * notification itself because an action button press does not trigger auto-cancel. It then
     * opens the screen that controls this app's background data.
     */
    public static class GoToBackgroundDataRestrictionSetting extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // 보안 경고 상태 알림을 클리어 하도록 한다.
                mNotificationManager.cancel(19950317);

                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent actionIntent;
                // The per-app background data screen, which takes a package: URI, needs Android
                // 7.0 (N) or later; older versions get the general data usage screen instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionIntent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, uri);
                } else {
                    actionIntent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
                }
                // NEW_TASK is required because the activity is started from a receiver's context,
                // not from an activity.
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(actionIntent);
                } catch (Exception e) {
                    actionIntent = new Intent(Settings.ACTION_SETTINGS);
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(actionIntent);
                }

            } catch (Exception e) {
                // Goes through logError and reportError to Logger2.error under LOG_TAG.
                logError(getTag(), e);
            }
        }
    }

    /*
        * Notification 에 아이콘을 넣기 위한 메소드
        */
    public static void notificationIconResourceOptions(NotificationCompat.Builder builder, Context context, int resourceID, CharSequence title, CharSequence body) {

        // Edits the caller's builder in place and returns nothing, so callers keep chaining on the
        // same builder afterwards. The ticker is always the product short name, whatever title is
        // passed.
        builder.setSmallIcon(resourceID);
        builder.setTicker(context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(body);
    }

    /**
     * Maps an icon code to a drawable. 0 is the plain icon, 1 to 3 all share the warning icon, and
     * 101 to 106 are the numbered level icons that getIconForLevel picks.
     */
    public static int getIconRes(int iconId) {

        switch (iconId) {
            case 0:
                return R.drawable.v3_plus_48_w;         // base

            case 1:
            case 2:
            case 3:
                return R.drawable.v3_plus_48_warning_w;        // 경고 알림

            case 101:
                return R.drawable.v3_plus_48_1_w;

            case 102:
                return R.drawable.v3_plus_48_2_w;

            case 103:
                return R.drawable.v3_plus_48_3_w;

            case 104:
                return R.drawable.v3_plus_48_4_w;

            case 105:
                return R.drawable.v3_plus_48_5_w;

            case 106:
                return R.drawable.v3_plus_48_5_more_w;
        }

        // Every unlisted code, for example 4 or 100, falls back to the plain icon, the same as
        // code 0.
        return R.drawable.v3_plus_48_w;
    }

    /**
     * Builds the ongoing status notification returned for the service; when AntivirusScanManager.hasThreatsToShow is true it
     * shows the warning icon and opens the scan results instead of the info screen.
     */
    public static Notification buildStatusNotification(Context context) {

        // The returned flag alone chooses between the scan-result branch and the info branch; both
        // branches return an ongoing, non-auto-cancel notification on the rts channel.
        boolean isHooking = AntivirusScanManager.getInstance().hasThreatsToShow(context, false);
        PendingIntent statusIntent;
        int notiIconResId;

        if (isHooking) {
            statusIntent = getActivityPendingIntent(context, 0, applyActivityFlags(new Intent(context, ScanResultActivity.class)));
            notiIconResId = getIconRes(1);
            NotificationCompat.Builder noBuilder = createBuilder(context, rtsChannelId);
            String title = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);
            String secMessage = String.format(context.getResources().getString(R.string.MLPT_NTFC_DES01));

            notificationIconResourceOptions(noBuilder, context, notiIconResId, title, secMessage);
            noBuilder.setContentIntent(statusIntent)                    // notification click listener 등록
                    .setOngoing(true)
                    .setAutoCancel(false);

            return noBuilder.build();
        } else {
            statusIntent = getActivityPendingIntent(context, 0, createInfoIntent(context));
            // This branch sizes its icon from getTotalCount, unlike showNotificationByType type 0,
            // which uses getEntryCount plus one for a non-empty cache; a total of 7, for example,
            // goes above 5 and gives the 106 icon.
            notiIconResId = getIconForLevel(BindingManager.getInstance().getTotalCount());
            NotificationCompat.Builder noBuilder = createBuilder(context, rtsChannelId);
            String title = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);
            String secMessage = context.getResources().getString(R.string.SPLS_DES01);

            notificationIconResourceOptions(noBuilder, context, notiIconResId, title, secMessage);

            noBuilder.setContentIntent(statusIntent)   // notification click listener 등록
                    .setOngoing(true)
                    .setAutoCancel(false);

            return noBuilder.build();
        }

    }

    /**
     * The type selects what is removed: 0 clears the status slot, 1 clears a scan status and
     * restores protection, 2 clears the warning ID used by showNotificationByType types 2 and 4,
     * and 3 clears the background-data prompt. Any other value does nothing.
     */
    public static void cancelNotification(Context context, int type) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        switch (type) {
            case 0:
                mNotificationManager.cancel(UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID);
                break;

            case 1:
                // 검사 상태 알림을 내리고, 서비스가 동작 중이면 보안 상태 알림을 다시 표시한다.
                if (notificationState != 0) {
                    // The service state is read first so that the protection status can be put
                    // back right after the cancel, with the default SPLS_DES01 text; if the
                    // service is not running, the slot stays empty.
                    boolean isServiceRunning = ServiceChecker.isServiceRunning(context, V3MPMainService.class.getCanonicalName());
                    mNotificationManager.cancel(UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID);
                    // Reset before calling showNotificationByType, whose type-0 branch does
                    // nothing while the state is 1; with the opposite order the restored status
                    // would never be posted.
                    notificationState = 0;
                    if (isServiceRunning) {
                        showNotificationByType(context, 0, context.getResources().getString(R.string.SPLS_DES01), null);
                    }
                }
                break;

            case 2:
                mNotificationManager.cancel(19950316);
                break;

            case 3:
                mNotificationManager.cancel(19950317);
                break;
        }
    }

    /**
     * Applies only on Android 6.0 (M) and below. It looks up the framework's "right_icon" view and
     * hides it in both the normal and expanded RemoteViews; on newer versions the notification is
     * left unchanged.
     */
    public static void hideRightIcon(Context context, Notification notification) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // getIdentifier returns 0 when no such ID exists, and either RemoteViews may be null,
            // so each is checked before use.
            int identifierRightIcon = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (0 != identifierRightIcon) {
                if (null != notification.contentView) notification.contentView.setViewVisibility(identifierRightIcon, View.INVISIBLE);
                if (null != notification.bigContentView) notification.bigContentView.setViewVisibility(identifierRightIcon, View.INVISIBLE);
            }
        }
    }

    /**
     * Fills a caller-supplied builder as a dismissible, max-priority warning with the warning
     * icon, a big-text body and an optional tap target. It then replaces whatever was posted under
     * notiKey; with a null statusIntent the tap only dismisses it.
     */
    public static void notifyWarning(NotificationManager notificationManager, Context context, NotificationCompat.Builder notiBuilder, String msg, int notiKey, PendingIntent statusIntent) {
        int notiIconResId = getIconRes(2);

        String title = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);
        String securityMessage = msg;

        NotificationCompat.Builder noBuilder = notiBuilder;

        notificationIconResourceOptions(noBuilder, context, notiIconResId, title, securityMessage);
        noBuilder.setOngoing(false)
                .setAutoCancel(true);

        // 사용자 터치시의 PendingIntent 가 존재하면 그 내용을 토대로 노티 표시를 해주도록 한다.
        if (null != statusIntent) {
            noBuilder.setContentIntent(statusIntent);
        }

        // The large icon is a separate warning drawable from the small icon that getIconRes(2) set
        // just above.
        noBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                R.drawable.v3_plus_48_warning));

        // notification drawer 에서 전개시 long text 표시가 되도록 한다.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(securityMessage);
        noBuilder.setStyle(bigTextStyle);
        // Priority only matters before Android 8.0; from 8.0 on, the channel's importance decides
        // how the warning appears.
        noBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // build 로 실제 노티 객체를 생성한다.
        Notification mNotification = noBuilder.build();
        // Must run on the built Notification, because it edits that object's RemoteViews, and
        // before notify so that the edited views are what gets posted.
        hideRightIcon(context, mNotification);

        // 같은 아이디의 기존 알림은 클리어 하도록 한다.
        notificationManager.cancel(notiKey);
        // When a warning takes over the status slot, the scan state is cleared so that later
        // type-0 status updates are not blocked.
        if (notiKey == UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID) {
            notificationState = 0;
        }

        notificationManager.notify(notiKey, mNotification);
    }

    /**
     * Chooses the info activity; when RemoteConfigLoader.isCnsEnabled is true the web-view activity opens, otherwise the
     * native one.
     */
    public static Intent createInfoIntent(Context context) {
        boolean isHooking = false;

        if (RemoteConfigLoader.isCnsEnabled(context)) {
           isHooking = true;
        }

        if (isHooking) {
            // Both choices get the single-top, new-task and exclude-from-recents flags from
            // applyActivityFlags.
            return applyActivityFlags(new Intent(context, AVInfoActivity.class));
        } else {
            return applyActivityFlags(new Intent(context, V3MPlusProductInfoActivity.class));
        }
    }

    /**
     * Levels 1 to 5 map to icons 101 to 105, and anything above 5 maps to 106. Level 0 or a
     * negative level falls to the default and shows the same icon as level 1, for example level 0
     * gives getIconRes(101).
     */
    public static int getIconForLevel(int level) {
        int iconLevel = level;
        if (level > 5) {
            iconLevel = 6;
        }

        switch (iconLevel) {
            case 1:
                return getIconRes(101);
            case 2:
                return getIconRes(102);
            case 3:
                return getIconRes(103);
            case 4:
                return getIconRes(104);
            case 5:
                return getIconRes(105);
            case 6:
                return getIconRes(106);
            default:
                return getIconRes(101);
        }
    }

    /**
     * Adds the flags rather than setting them, so flags already on the intent stay. NEW_TASK
     * allows a start from a non-activity context, SINGLE_TOP reuses the activity if it is already
     * on top, and EXCLUDE_FROM_RECENTS keeps it out of the recents list. The same Intent object is
     * returned.
     */
    public static Intent applyActivityFlags(Intent intent) {
        int flag = Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.addFlags(flag);

        return intent;
    }

    /**
     * From Android 8.0 (O) a notification without a channel ID is not shown, so the channel
     * constructor is used there; older versions use the channel-less constructor.
     */
    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        NotificationCompat.Builder mBuilder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        return mBuilder;
    }

    /**
     * Every activity PendingIntent in this class except the close notice comes from here.
     * FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new intent's extras
     * instead of keeping the old ones.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent) {
        ActivityCompatHelper taPendingIntent = new ActivityCompatHelper();

        return taPendingIntent.createPendingIntent(context, requestCode, intent, (PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Only forwards to reportError, which writes through Logger2.error.
     */
    public static void logError(String tag, Throwable e) {
        reportError(tag, e);
    }

    public static String getTag() {
        return LOG_TAG;
    }

    public static void reportError(String tag, Throwable e) {
        Logger2.error(tag, e);
    }

    /**
     * 사용자 설정 값 상태바에 노출.
     * */
    public static void showScanNotification(Context context, String msg) {
        // 기기 검역 중일때 노출할 상태바 커스터마이징.

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The scan notice is posted under its own ID on the etc channel and is neither ongoing nor
        // auto-cancel. A tap opens ScanResultActivity but leaves the notice in place.
        PendingIntent statusIntent;
        int notiIconResId;

        statusIntent = getActivityPendingIntent(context, 0, applyActivityFlags(new Intent(context, ScanResultActivity.class)));
        notiIconResId = getIconRes(1);
        NotificationCompat.Builder noBuilder = createBuilder(context, etcChannelId);

        String title = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);
        String statusMessage = msg;

        notificationIconResourceOptions(noBuilder, context, notiIconResId, title, statusMessage);
        noBuilder.setContentIntent(statusIntent)   // notification click listener 등록
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // 검역 중일 때 상태 아이디는 따로 빼준다!
        // 검역과 실시간 보호 동시 실행 정책으로 인해.
        mNotificationManager.cancel(19950318);
        // While this is 1, showNotificationByType type 0 skips status refreshes; it returns to 0
        // through cancelNotification type 1, a type-0 post, or a warning on the status slot.
        notificationState = 1;

        mNotificationManager.notify(19950318, noBuilder.build());
    }

    /**
     * 사용자 설정 값 상태바에 노출.
     * */
    public static void showNotificationByType(Context context, int type, String msg, Object obj) {
        // The type picks the kind of notification: 0 refreshes the protection status, 1 puts a
        // scan status in the status slot, 2 is a plain warning, 3 is the background-data prompt,
        // and 4 is a warning that opens a help page. msg is the body text, and any other type
        // posts nothing.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent statusIntent;
        int notiIconResId;

        switch (type) {
            case 0:
                // 검사 모드가 아닐때만 실시간 감지 상태의 상태바가 보이도록 한다.
                if (1 != notificationState) {
                    statusIntent = getActivityPendingIntent(context, 0, createInfoIntent(context));
                    // The level picks the numbered icon; it goes up by one when web connections are cached,
                    // so 3 app connections plus 2 web ones shows icon 104, and values above 5 become the "5 more"
                    // icon.
                    int level = BindingManager.getInstance().getEntryCount();

                    if (BindingManager.getInstance().getCacheSize() > 0) {
                        level++;
                    }

                    notiIconResId = getIconForLevel(level);
                    NotificationCompat.Builder noBuilder = createBuilder(context, rtsChannelId);
                    String title = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);
                    String statusMessage = msg;

                    notificationIconResourceOptions(noBuilder, context, notiIconResId, title, statusMessage);

                    noBuilder.setContentIntent(statusIntent)   // notification click listener 등록
                            .setOngoing(true)
                            .setAutoCancel(false);

                    // No cancel is done first, so an existing status with this ID is updated in
                    // place rather than removed and reposted.
                    mNotificationManager.notify(UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID, noBuilder.build());
                    notificationState = 0;
                }
                break;

            case 1:
                // 검역과 실시간 보호 동시 실행 정책으로 인해 검사 중에는 같은 아이디로 검사 상태를 표시한다.
                statusIntent = getActivityPendingIntent(context, 0, applyActivityFlags(new Intent(context, ScanResultActivity.class)));
                notiIconResId = getIconRes(1);

                NotificationCompat.Builder mBuilder = createBuilder(context, rtsChannelId);
                String title1 = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);

                notificationIconResourceOptions(mBuilder, context, notiIconResId, title1, msg);

                mBuilder.setContentIntent(statusIntent)   // notification click listener 등록
                        .setOngoing(true)
                        .setAutoCancel(false);

                // The cancel drops the old status entry so the scan status is posted fresh with
                // the warning icon; state 1 then stops type-0 refreshes from overwriting it during
                // the scan.
                mNotificationManager.cancel(UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID);
                notificationState = 1;

                mNotificationManager.notify(UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID, mBuilder.build());
                break;

            case 2:
                // A null tap target means a tap only dismisses the warning; cancelNotification
                // type 2 removes it from code.
                notifyWarning(mNotificationManager, context, createBuilder(context, rtsChannelId), msg, 19950316, null);
                vibrate(context);
                break;

            case 3: {
                // A broadcast is used rather than an activity so the receiver can cancel this
                // notification before opening settings. One PendingIntent serves both the tap and
                // the action button. Apps targeting Android 12 or later must give a mutability
                // flag such as FLAG_IMMUTABLE.
                statusIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent(context, GoToBackgroundDataRestrictionSetting.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder mBuilder2 = createBuilder(context, rtsChannelId);
                String title3 = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);

                mBuilder2.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                        R.drawable.v3_plus_48_warning));

                // The small icon is the same warning drawable that codes 1 and 2 give.
                notificationIconResourceOptions(mBuilder2, context, getIconRes(3), title3, msg);

                mBuilder2.setContentIntent(statusIntent)   // notification click listener 등록
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .addAction(0, context.getResources().getString(R.string.WEB_NETW_ERRO_BTN01), statusIntent)
                ;

                mNotificationManager.cancel(19950317);
                mNotificationManager.notify(19950317, mBuilder2.build());

                vibrate(context);
            }
            break;

            case 4:
                Intent noticeIntent;
                // Only the device language is checked: Korean gets the Korean help page, and every
                // other language gets the English one.
                String lang = Locale.getDefault().getLanguage();
                if (lang.equals(Locale.KOREAN.getLanguage())) {
                    noticeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.vendor.example/V3Mobile/MPL/2.0/ko_kr/2_subscription.html"));
                } else {
                    noticeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.vendor.example/V3Mobile/MPL/2.0/en_us/2_subscription.htm"));
                }
                // An ACTION_VIEW intent with request code 0 becomes the tap target of the same
                // warning ID as type 2, so it replaces a type-2 warning that is showing.
                statusIntent = getActivityPendingIntent(context, 0, noticeIntent);
                notifyWarning(mNotificationManager, context, createBuilder(context, rtsChannelId), msg, 19950316, statusIntent);
                vibrate(context);
                break;
        }
    }

    public static void vibrate(Context context) {
        // Get instance of Vibrator from current Context
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 0 ms, then vibrates for 700 ms; the repeat index of -1 plays the pattern once.
        long[] pattern = {0, 700};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Posts the close-app notice as a dismissible, high-priority notification under ID 38000,
     * taking its text from the remote closing config or else from the stored JSON. Any exception,
     * such as a missing JSON key, ends the method without posting.
     */
    public static void showRemoteNotification(Context context, InterOperationManager.CONFIG_TYPE configType) {

        final String TAG_TEXT = "summary";
        final String TAG_TITLE = "title";
        final String TAG_LANDING = "landingUrl";

        try {

            String title = null;
            String description = null;
            String landingUrl = null;

            // Recorded before anything else, so the timestamp moves even when the push-only check
            // below returns early.
            new PreferenceStore().putLong(context, closeNotiShowTimeKey, System.currentTimeMillis());

            if (RemoteUtil.INSTANCE.getAppConfigOnClosing() != null) {
                // Only the language code is compared: "ko" picks the Korean strings and any other
                // language picks the English ones.
                String lang = Locale.getDefault().getLanguage();
                if (lang.equals(Locale.KOREAN.getLanguage())) {
                    title = RemoteUtil.INSTANCE.getAppConfigOnClosing().getTitle().getKr();
                    description = RemoteUtil.INSTANCE.getAppConfigOnClosing().getDesc().getKr();
                } else {
                    title = RemoteUtil.INSTANCE.getAppConfigOnClosing().getTitle().getEn();
                    description = RemoteUtil.INSTANCE.getAppConfigOnClosing().getDesc().getEn();
                }

                landingUrl = RemoteUtil.INSTANCE.getAppConfigOnClosing().getLinkUrl();
            } else {

                String resultValue = com.igaworks.dfinery.internal.config.MplConfig.getInstance().getCloseAppConfig(context, "");
                int pushType = 0;
                if (null != resultValue && !resultValue.isEmpty()) {

                    // The JSON must contain title, summary, landingUrl and pushType, because
                    // getString and getInt throw on a missing key, and the catch at the end then
                    // drops the notice.
                    JSONObject jo = new JSONObject(resultValue);
                    title = jo.getString(TAG_TITLE);
                    description = jo.getString(TAG_TEXT);
                    landingUrl = jo.getString(TAG_LANDING);
                    pushType = jo.getInt(AntiVirusNotificationUtil.pushTypeKey);

                    // push 만 내보내야 하는 경우이므로 푸시 off 상태일 경우에는 리턴한다.
                    if (pushType ==  2 && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        return;
                    }
                }
            }

            PendingIntent landingPendingIntent = null;

            // A trimmed value that contains "://" opens MPLInterfaceActivity with that URI as
            // data. Anything else, including null or empty, gets a PendingIntent for an empty
            // Intent, which names no target. Request code 38000 matches the notification ID.
            if (null != landingUrl && !landingUrl.isEmpty()) {
                landingUrl = landingUrl.trim();

                if (landingUrl.contains("://")) {
                    Intent viewLandingUrl = new Intent(context, MPLInterfaceActivity.class);
                    viewLandingUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewLandingUrl.setData(Uri.parse(landingUrl));

                    ActivityCompatHelper taPendingIntent = new ActivityCompatHelper();
                    landingPendingIntent = taPendingIntent.createPendingIntent(context, 38000, viewLandingUrl, (PendingIntent.FLAG_UPDATE_CURRENT));
                } else {

                    ActivityCompatHelper taPendingIntent = new ActivityCompatHelper();
                    landingPendingIntent = taPendingIntent.createPendingIntent(context, 38000, new Intent(), (PendingIntent.FLAG_UPDATE_CURRENT));
                }
            } else {

                ActivityCompatHelper taPendingIntent = new ActivityCompatHelper();
                landingPendingIntent = taPendingIntent.createPendingIntent(context, 38000, new Intent(), (PendingIntent.FLAG_UPDATE_CURRENT));
            }

            NotificationCompat.Builder mBuilder = createBuilder(context, etcChannelId);

            // Built field by field instead of through notificationIconResourceOptions, with the
            // plain icon from NotificationIdUtil and no warning styling.
            mBuilder.setSmallIcon(NotificationIdUtil.getNotificationIcon());
            mBuilder.setTicker(context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME));
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(description);

            if (null != landingPendingIntent)
                mBuilder.setContentIntent(landingPendingIntent);    // notification click listener 등록

            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);

            // The expanded view repeats the title and shows the full description, which the
            // collapsed single line may cut short.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(description)
                    .setBigContentTitle(title);
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The ID is fixed, so a new close notice replaces the previous one.
            mNotificationManager.notify(38000, mBuilder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Posts under NotificationId.NOTICE's value, 10000, on every call, so each push replaces the
     * previous one; the tap target comes from createUrlPendingIntent with that same number as
     * request code. Exceptions while building or posting are reported and nothing is posted.
     */
    public static void showPushNotification(Context context, String title, String description, String landingUrl, String imageUrl) {

        // 각 Notification 기본 아이디.
        int nowIndex = NotificationIdUtil.NotificationId.NOTICE.getValue();

        // Pending Intent 생성
        PendingIntent landingPendingIntent = createUrlPendingIntent(context, nowIndex, landingUrl);

        // 공지 상태표시줄에 띄우는 로직.
        try {
            NotificationCompat.Builder mBuilder = createBuilder(context, etcChannelId);

            mBuilder.setSmallIcon(NotificationIdUtil.getNotificationIcon());
            mBuilder.setTicker(context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME));
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(description);

            if (null != landingPendingIntent)
                mBuilder.setContentIntent(landingPendingIntent);    // notification click listener 등록

            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);

            if(imageUrl!=null) {
                try {
                    // get() blocks until Glide delivers the bitmap, so this needs a background
                    // thread. If the load fails for any reason, the catch below uses the big-text
                    // style instead.
                    Bitmap bitmap = com.bumptech.glide.Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .submit()
                            .get();

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(title)
                            .setSummaryText(description);

                    mBuilder.setStyle(bigPictureStyle);
                }catch (Exception ex) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                            .bigText(description)
                            .setBigContentTitle(title);
                    mBuilder.setStyle(bigTextStyle);

                }

            }else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                        .bigText(description)
                        .setBigContentTitle(title);
                mBuilder.setStyle(bigTextStyle);

            }
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(nowIndex, mBuilder.build());
        } catch (Exception ie) {

            reportError(LOG_TAG, ie);
        }

    }

    /**
     * Trims the URL, and only a value that contains "://" gets MPLInterfaceActivity with that URI;
     * anything else, including null or empty, gets an empty Intent. The request code is the
     * notification ID, for example 10000 for pushes. On an exception the error is logged and the
     * empty-Intent PendingIntent is created once more, outside the try.
     */
    public static PendingIntent createUrlPendingIntent(Context context, int nowIndex, String url) {
        PendingIntent landingPendingIntent = null;

        try {
            if (null != url && !url.isEmpty()) {
                url = url.trim();
                Intent viewLandingUrl;
                if (url.contains("://")) {
                    viewLandingUrl = new Intent(context, MPLInterfaceActivity.class);
                    viewLandingUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewLandingUrl.setData(Uri.parse(url));
                } else {
                    viewLandingUrl = new Intent();
                }

                landingPendingIntent = getActivityPendingIntent(context, nowIndex, viewLandingUrl);
            } else {
                landingPendingIntent = getActivityPendingIntent(context, nowIndex, new Intent());
            }
        } catch (Exception ex) {
            reportError(LOG_TAG, ex);
            landingPendingIntent = getActivityPendingIntent(context, nowIndex, new Intent());
        }

        return landingPendingIntent;
    }

    /**
     * Decides whether AppCloseDialog starts. With remote config, a period of 0 turns it off, the
     * check below skips it, and otherwise it shows once the period in days has passed, or every
     * time for -1. Without remote config the stored JSON is used, and the dialog shows only while
     * notifications are disabled.
     */
    public static void showAppCloseDialog(Context context) {
        final String TAG_TEXT = "summary";
        final String TAG_TITLE = "title";
        final String TAG_LANDING = "landingUrl";

        String title = "";
        String description = "";
        String landingUrl = "";

        // 앱종료 메시지를 보여 주고 싶지 않으면 리턴 한다.
        if (RemoteUtil.INSTANCE.getAppConfigOnClosing() != null) {
            if (RemoteUtil.INSTANCE.getAppConfigOnClosing().getPeriod() == 0) {
                return;
            }

            // The close message is skipped when both the EULA agreement and the notification-permission
            // check are true, or during push quiet hours alone; && binds tighter than ||.
            if (com.igaworks.dfinery.internal.agreement.AgreementStorage.isAgreed(context) && SpoofingManager.getInstance().hasNotificationPermission(context) ||
                    PushMessageHandler.isQuietHours()) {
                return;
            }

            // 마지막 노출 시각으로부터 설정된 기간(일)이 지나지 않았으면 리턴한다. (-1 이면 기간 제한 없음)
            if (RemoteUtil.INSTANCE.getAppConfigOnClosing().getPeriod() != -1) {
                long lastShowTime = new PreferenceStore().getLong(context, closeNotiShowTimeKey, 0L);
                // The period is in days. With a period of 3 and a last show at T, the dialog stays
                // hidden until now passes T + 3 × 86,400,000 = T + 259,200,000 ms; a missing
                // timestamp reads as 0 and lets it through.
                if (System.currentTimeMillis() <= lastShowTime + RemoteUtil.INSTANCE.getAppConfigOnClosing().getPeriod() * 86400000L) {
                    return;
                }
            }

            String lang = Locale.getDefault().getLanguage();
            if (lang.equals(Locale.KOREAN.getLanguage())) {
                title = RemoteUtil.INSTANCE.getAppConfigOnClosing().getTitle().getKr();
                description = RemoteUtil.INSTANCE.getAppConfigOnClosing().getDesc().getKr();
            } else {
                title = RemoteUtil.INSTANCE.getAppConfigOnClosing().getTitle().getEn();
                description = RemoteUtil.INSTANCE.getAppConfigOnClosing().getDesc().getEn();
            }

            landingUrl = RemoteUtil.INSTANCE.getAppConfigOnClosing().getLinkUrl();
            // Saved only after every early return above has been passed, so a skipped dialog does
            // not reset the period.
            new PreferenceStore().putLong(context, closeNotiShowTimeKey, System.currentTimeMillis());
        } else {
            String resultValue = com.igaworks.dfinery.internal.config.MplConfig.getInstance().getCloseAppConfig(context, "");
            if (null != resultValue && !resultValue.isEmpty()) {
                try {
                    // In this branch the time is saved as soon as a non-empty config is found,
                    // before parsing. It therefore moves even when the push-only check returns or
                    // notifications are enabled and no dialog appears.
                    new PreferenceStore().putLong(context, closeNotiShowTimeKey, System.currentTimeMillis());
                    JSONObject jo = new JSONObject(resultValue);

                    title = jo.getString(TAG_TITLE);
                    description = jo.getString(TAG_TEXT);
                    landingUrl = jo.getString(TAG_LANDING);
                    int pushType = jo.getInt(AntiVirusNotificationUtil.pushTypeKey);

                    // push 만 내보내야 하는 경우이므로 푸시 off 상태일 경우에는 리턴한다.
                    if (pushType == 2 && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        return;
                    }

                    // 푸시 알림이 꺼져 있을 때만 종료 다이얼로그를 보여준다.
                    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        Intent dialogIntent = new Intent(context, AppCloseDialog.class);
                        dialogIntent.putExtra("TITLE", title);
                        dialogIntent.putExtra("DES", description);

                        // 랜딩 URL이 있는 경우에만 추가하도록 하고, 프로토콜 까지 들어간 경우만 넣는다.
                        if (null != landingUrl && !landingUrl.isEmpty() && landingUrl.contains("://")) {
                            // LANDING is left out unless the URL contains a scheme; AppCloseDialog
                            // then reads "" and relaunches the app instead.
                            dialogIntent.putExtra("LANDING", landingUrl);
                        }

                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        context.startActivity(dialogIntent);
                    }
                } catch (Exception ex) {
                    reportError(LOG_TAG, ex);
                }
            }
            // This branch never reaches the remote-style launch below.
            return;
        }

        Intent dialogIntent = new Intent(context, AppCloseDialog.class);
        dialogIntent.putExtra("TITLE", title);
        dialogIntent.putExtra("DES", description);
        dialogIntent.putExtra("TYPE", InterOperationManager.CONFIG_TYPE.REMOTE.ordinal());
        // Passed as it is, even when empty; AppCloseDialog treats an empty value as a request to
        // open the app rather than a URL.
        dialogIntent.putExtra("LANDING", landingUrl);

        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(dialogIntent);
    }

    public static void showToast(Context context, String msg, int duration) {
        // duration goes straight to Toast.makeText, normally LENGTH_SHORT or LENGTH_LONG; Toast
        // needs to be called from a thread with a Looper, usually the main thread.
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }

    /**
     * Only 0 and 1 are ever written. 1 means a scan notice is shown, set by showScanNotification
     * and showNotificationByType type 1, and 0 is set by type 0, notifyWarning on the status slot,
     * and cancelNotification type 1. volatile makes each write visible to other threads.
     */
    public static volatile int notificationState = 0;
}
