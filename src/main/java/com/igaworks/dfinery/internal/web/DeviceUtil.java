/*
 * Static helpers the web main page calls to read device facts and to move to other screens.
 * Openers that take an Activity start the screen in the caller's task and then replace the
 * transition animation through ActivityCompatHelper. Openers that take only a Context add
 * FLAG_ACTIVITY_NEW_TASK, because a non-Activity context cannot start an activity into an existing
 * task. Most value readers catch their expected failures and return an empty string, so the page
 * gets a string instead of an exception.
 */
package com.igaworks.dfinery.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;
import com.igaworks.dfinery.internal.n2.PushAgreementState;
import com.telsarix.v3mobileplus.mainmenu.notice.MainNoticeActivity;
import com.telsarix.v3mobileplus.mainmenu.productinfo.ProductInfoActivity;
import com.telsarix.v3mobileplus.mainmenu.pushsetting.SettingPreferenceActivity;
import com.telsarix.v3mobileplus.mainmenu.userguide.HelpActivity;
import com.telsarix.v3mobileplus.mainwebview.MainMenuActivity;

import java.util.Locale;

/**
 * Device facts for the web main page (MPLWebInterface) and the screens the web main and its menu open.
 * The web main's twin of SAMainActivity's openSettings/openNotice/openHelp/openProductInfo.
 */
public final class DeviceUtil {
    /**
     * Private constructor, because the class holds only static methods.
     */
    private DeviceUtil() {
    }

    /** True when a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is reported as offline.
        if (cm == null) return false;
        // getActiveNetworkInfo is null when no network is active, which also yields false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sends the push agreement to the server when it has not been sent yet. */
    public static void syncPushAgreement(Activity activity) {
        Context context = activity.getApplicationContext();
        // Both calls get the application context rather than the activity, and the check keeps the
        // agreement from being sent again on every call.
        if (PushAgreementState.needsAgreementSync(context)) {
            PushAgreementState.sendPushAgreement(context);
        }
    }

    public static void openMainMenu(Activity activity) {
        activity.startActivity(new Intent(activity, MainMenuActivity.class));
    }

    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
        // Runs right after startActivity so the replacement animation applies to this screen
        // switch.
        new ActivityCompatHelper().overrideTransition(activity, 0);
    }

    /** Opens the help screen on the given page. */
    public static void openHelpPage(Context context, String url) {
        Intent intent = new Intent(context, HelpActivity.class);
        // NEW_TASK lets a plain Context, such as a service or the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    /** Opens a page in the app's own web screen. */
    public static void openWebPage(Context context, String url) {
        // Uses the same help screen, so an app page and a help page open the same way.
        openHelpPage(context, url);
    }

    /** Hands a page over to the browser. */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_BROWSABLE limits the match to activities that may be opened from a link, that
        // is browsers and link handlers.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNotice(Activity activity, String seq) {
        Intent intent = new Intent(activity, MainNoticeActivity.class);
        intent.putExtra("noti_type", 100);
        intent.putExtra("SEQ", seq);
        activity.startActivity(intent);
        new ActivityCompatHelper().overrideTransition(activity, 0);
    }

    public static void openProductInfo(Activity activity) {
        activity.startActivity(new Intent(activity, ProductInfoActivity.class));
        new ActivityCompatHelper().overrideTransition(activity, 0);
    }

    /** The system settings page of this app. */
    public static void openAppSettings(Context context) {
        // The "package:" URI names this app, so the system opens its own details page rather than
        // the app list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPushSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingPreferenceActivity.class));
        new ActivityCompatHelper().overrideTransition(activity, 0);
    }

    /** Stores the main-screen choice ("Y" web main, "N" native main) and restarts the launcher screen on it. */
    public static void changeMainView(Context context, String type) {
        // The choice is stored before the restart so the launcher activity reads the new value
        // when it starts.
        MplConfig.getInstance().setWebviewMainEnabled(context, type);
        // The launch intent is null if the package has no launcher activity. In that case only the
        // stored choice changes and nothing restarts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK closes every screen of the current task, so the
            // app comes back up from its launcher activity showing the chosen main.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isNotificationDisabled(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data, because only whether the lookup throws matters. A
            // package hidden from this app by Android 11 package visibility also ends in
            // NameNotFoundException and reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAdId(Context context) {
        try {
            // getAdvertisingIdInfo blocks on Google Play services and throws when called on the
            // main thread. That failure, a missing Play services and any other exception all
            // return the empty string.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // The context is not used. The language comes from the default locale as a code, for
        // example "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getTelecomCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC and MNC digits as one string. A missing telephony
        // service or a null value becomes empty.
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    public static String getTelNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the line number needs a phone permission. Without it the SecurityException
            // ends in the empty string, and a SIM that stores no number gives null and then the
            // empty string too.
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            // Looks up this app's own package; the checked exception gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
