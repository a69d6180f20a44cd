/*
 * Turns a push payload into a NotificationCompat builder. The constructor runs initBuilder, which
 * uses the enabled flag to record whether the notification can appear, binds a channel, and sets
 * alert options, accent color, tap intent and action buttons; it always resolves a small icon
 * through a chain of fallbacks. Subclasses then call applyContent and add their style, and
 * buildNotification returns the result. buildActionIntent makes every PendingIntent, giving the
 * main tap request code 0 and the buttons 1, 2, 3 and so on.
 */
package com.igaworks.dfinery.internal.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.push2.DefaultPushClickAction;
import com.igaworks.dfinery.internal.push2.DefaultDfineryPushPayload;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.ResourceValueXmlUtils;

import java.util.List;

public abstract class BasePushStyle implements PushStyle {
    public Context context;
    public NotificationCompat.Builder builder;
    public DefaultDfineryPushPayload pushMessage;
    public Logger logger;
    public int smallIconResId;
    public Preferences preferences;

    /**
     * Starts true and is cleared by initBuilder when notifications are switched off on API 24+ or
     * no usable channel exists on API 26+. Once it is false, no priority, tap intent or buttons
     * are added, but the small icon is still resolved.
     */
    public boolean enabled = true;

    public BasePushStyle(DefaultDfineryPushPayload pushMessage, Context context, Preferences preferences) {
        this.pushMessage = pushMessage;
        this.context = context;
        this.preferences = preferences;
        this.logger = Dfinery.getInstance().getLogger();

        // Runs before any subclass constructor body, so subclasses can apply content and styles
        // only after the builder and smallIconResId exist.
        initBuilder();
    }

    public void applyContent() {
        this.builder.setContentTitle(pushMessage.getTitle());
        this.builder.setContentText(pushMessage.getBody());
        // Uses smallIconResId, which initBuilder sets, so this must run only after the base
        // constructor has finished.
        this.builder.setSmallIcon(IconCompat.createWithResource(context, smallIconResId));
    }

    public final int getNotificationId() {
        return pushMessage.getNotificationId();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }


    public final void initBuilder() {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A builder without a channel is made first so the field is never null; on API 26+ it is
        // replaced by a channel-bound builder once the channel is confirmed.
        this.builder = new NotificationCompat.Builder(this.context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ObjectUtils.not(notificationManager.areNotificationsEnabled())) {
                enabled = false;
                logger.e("BasePushStyle", "Notification is not enabled. Please turn on the system notification settings.", false);
            }
        }

        if (enabled) {
            // A channel id stored under encoded key 43 wins; the string resource is used only when
            // that is empty.
            String channelId = ((PreferenceStore) this.preferences).readString(PreferenceKeys.getEncodedKey(43), false);
            if (ObjectUtils.isEmpty(channelId)) {
                channelId = ResourceValueXmlUtils.getString(this.context, "com_igaworks_dfinery_default_notification_channel_id");
            }

            // Below API 26 isChannelAvailable is always true, and its result is used only in the
            // API 26+ branch.
            boolean channelAvailable = isChannelAvailable(notificationManager, channelId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ObjectUtils.not(channelAvailable)) {
                    enabled = false;
                    logger.e("BasePushStyle",
                            "A default notification channel ID has not yet been set. \n" +
                                    "Please set it using the setDefaultNotificationChannelId() API to display pushes on Android 8.0 and higher.", false);
                } else {
                    this.builder = new NotificationCompat.Builder(this.context, channelId);
                }
            }

            if (enabled) {
                this.builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                this.builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                if (pushMessage.useRing()) {
                    this.builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                if (pushMessage.useVibrate()) {
                    this.builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }


                // 2147483645 marks a missing stored value here and in the icon lookup below. A
                // stored color is applied as is; otherwise the color string resource is parsed.
                int accentColor = ((PreferenceStore) this.preferences).readInt(PreferenceKeys.getEncodedKey(41), 2147483645);
                if ((accentColor != 2147483645)) {
                    this.builder.setColor(accentColor);
                } else {
                    String colorValue = ResourceValueXmlUtils.getString(this.context, "com_igaworks_dfinery_notification_accent_color");
                    if (ObjectUtils.isNotEmpty(colorValue)) {
                        int parsedColor = 0;
                        try {
                            parsedColor = Color.parseColor(colorValue);
                        } catch (IllegalArgumentException e) {
                            DebugLog.log("BasePushStyle", "Color Parse Error.", false);
                        }

                        // parsedColor stays 0 when parsing fails, and 0 is skipped. So '#FF0000'
                        // is applied as 0xFFFF0000, while '#00000000', which also parses to 0, is
                        // ignored like a bad string.
                        if (isNonZero(parsedColor)) {
                            this.builder.setColor(parsedColor);
                        }
                    }
                }

                this.builder.setAutoCancel(true);
                this.builder.setShowWhen(true);

                // The main tap uses request code 0, and the buttons below use 1 and up, so their
                // PendingIntents stay distinct.
                this.builder.setContentIntent(buildActionIntent(pushMessage.getClickAction(), 0));
            }
        }
        int resId = 0;

        // The small icon is searched in this order: the id stored under encoded key 40, then the
        // drawable resource by name, then the application icon, then the mipmap named ic_launcher.
        if (ObjectUtils.isNull(preferences)) {
            DebugLog.log("BasePushStyle", "preference is null", false);
            resId = 2147483645;
        } else {
            String encodeKey = PreferenceKeys.getEncodedKey(40);
            resId = ((PreferenceStore) preferences).readInt(encodeKey, 2147483645);
        }


        boolean isCanGetResId = (resId != 2147483645);
        if (!isCanGetResId) {
            resId = ResourceValueXmlUtils.getDrawableResourceId(context, "com_igaworks_dfinery_notification_icon");
            isCanGetResId = (resId != 2147483645);
        }

        if (!isCanGetResId) {
            String packageName = context.getPackageName();
            // The launch intent's component package is used when present; otherwise the context's
            // own package name is kept.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (ObjectUtils.isNotNull(launchIntent)) {
                ComponentName componentName = launchIntent.getComponent();
                if (ObjectUtils.isNotNull(componentName)) {
                    packageName = componentName.getPackageName();
                }
            }

            PackageManager manager = context.getPackageManager();
            try {
                resId = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).icon;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                logger.w("BasePushStyle", e, true);
                resId = 2147483645;
            }

            // An app icon id of 0 is treated like a failed lookup. getIdentifier returns 0 when no
            // such mipmap exists, and that 0 is still stored.
            if (resId == 2147483645 || resId == 0) {
                try {
                    resId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
                } catch (Exception e) {
                    logger.w("BasePushStyle", e, true);
                }
            }

            logger.d("BasePushStyle", "A default small icon is set. resId: " + resId, false);

        } else {
            logger.v("BasePushStyle", "getSmallIcon() resId: " + resId, false);
        }

        this.smallIconResId = resId;

        // Buttons are added only when enabled, each with icon id 0. ++numbering gives the first
        // button request code 1, so with notification id 100 the tap intent gets 100 and the
        // buttons get 101 and 102.
        if (enabled && !ObjectUtils.isListEmpty(pushMessage.getButtons())) {
            int numbering = 0;
            for (DefaultPushClickAction actionButton : pushMessage.getButtons()) {
                this.builder.addAction(new NotificationCompat.Action(0, actionButton.getLinkName(), buildActionIntent(actionButton, ++numbering)));
            }
        }
    }

    public final Notification buildNotification() {
        return this.builder.build();
    }

    public static boolean isNonZero(int color) {
        return color != 0;
    }

    /**
     * On API 26+ an empty id, or a channel the NotificationManager does not know, returns false;
     * earlier versions have no channels and always return true.
     */
    public static boolean isChannelAvailable(NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ObjectUtils.isEmpty(channelId) || notificationManager.getNotificationChannel(channelId) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from the app's launch intent. A WebLink URI is set as data on that intent along with
     * the browser extra. A Deeplink URI is used only when an activity in this app's own package
     * resolves it, and the intent is then pinned by package and component; otherwise the launch
     * intent stays. Any other act type, a null action or an empty URI leaves the plain launch
     * intent.
     */
    public final PendingIntent buildActionIntent(DefaultPushClickAction actionButton, int requestCode) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (ObjectUtils.isNotNull(actionButton)) {
            if (ObjectUtils.isNotEmpty(actionButton.getUri())) {
                switch (actionButton.getActType()) {
                    case "WebLink":
                        Dfinery.getInstance().getLogger().d("BasePushStyle", "Setting web url \"" + actionButton.getUri() + "\" intent package to " + context.getPackageName(), false);
                        intent.setData(Uri.parse(actionButton.getUri()));
                        intent.putExtra("com.igaworks.dfinery.SHOULD_OPEN_IN_BROWSER", true);
                        break;
                    case "Deeplink":
                        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);

                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        Uri data = Uri.parse(actionButton.getUri());
                        deepLinkIntent.setData(data);
                        List<ResolveInfo> resolveInfos;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            resolveInfos = context.getPackageManager().queryIntentActivities(deepLinkIntent, PackageManager.ResolveInfoFlags.of(0L));
                        } else {
                            resolveInfos = context.getPackageManager().queryIntentActivities(deepLinkIntent, 0);
                        }

                        if (!resolveInfos.isEmpty()) {
                            // Only the first match inside this package is used; activities of
                            // other apps are skipped.
                            for (ResolveInfo info : resolveInfos) {
                                if (info.activityInfo.packageName.equals(context.getPackageName())) {
                                    Dfinery.getInstance().getLogger().d("BasePushStyle", "Setting deep link \"" + actionButton.getUri() + "\" intent package to " + info.activityInfo.packageName, false);
                                    deepLinkIntent.setPackage(info.activityInfo.packageName);

                                    ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                                    deepLinkIntent.setComponent(componentName);

                                    intent = deepLinkIntent;
                                    break;
                                }
                            }
                        } else {
                            Dfinery.getInstance().getLogger().d("BasePushStyle", "cannot found resolveInfos. uri: " + data, false);
                        }

                        break;
                }
            }
        }

        // SDK 내부 인텐트 인식을 위한 식별자
        intent.setAction("com.igaworks.dfinery.push.OPENED");

        // The action set just above replaces ACTION_VIEW even on a deep-link intent, which still
        // reaches its activity because its component is explicit. Click extras come from the given
        // action, which may be null.
        intent.putExtras(pushMessage.createClickBundle(actionButton));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Stays 0 if the app lookup fails, which selects the mutable flag set below.
        int targetSdkVersion = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo != null) {
                targetSdkVersion = applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Dfinery.getInstance().getLogger().w("ApplicationUtils", e, true);
        }

        // Android 12 이상을 대상으로 하면 불변 플래그가 필요함
        int pendingFlags = targetSdkVersion >= 31
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // The request code is the notification id plus the per-intent offset. FLAG_UPDATE_CURRENT
        // makes a matching existing PendingIntent take the new extras.
        return PendingIntent.getActivity(context, pushMessage.getNotificationId() + requestCode, intent, pendingFlags);
    }
}
