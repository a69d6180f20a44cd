package core;

import android.content.Context;
import android.content.Intent;

import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.telsarix.notiboard.activities.NotiBoardActivatePushAgreeDetailActivity;
import com.telsarix.notiboard.activities.NotiBoardErrorActivity;
import com.telsarix.notiboard.activities.NotiBoardMainActivity;

/**
 * The app's side of the notice board: what the server answered at registration (kept by
 * NotiClient in PrefManager: result code, AZ id, ID token), the registration status and the
 * agreements the user gave (app preferences, KEY_NOTIBOARD_*), and the notice-board screens.
 */
public class NotiboardPrefs {

    /**
     * Status values are compared exactly. With no status stored (""), or any other value,
     * isEnabled and isUnregistered are both false.
     */
    public static final String STATUS_REGISTRATION = "REGISTRATION";
    public static final String STATUS_UNREGISTRATION = "UNREGISTRATION";

    /**
     * These keys are read and written through PreferenceStore; the registration answer and the
     * new-notice count go through PrefManager.
     */
    private static final String KEY_STATUS = "KEY_NOTIBOARD_STATUS";
    private static final String KEY_STATUS_DATE = "KEY_NOTIBOARD_STATUS_DATE";
    private static final String KEY_SERVICE_ID = "KEY_NOTIBOARD_SERVICE_ID";
    private static final String KEY_AGREEMENT = "KEY_NOTIBOARD_AGREEMENT";
    private static final String KEY_AGREEMENT_DATE = "KEY_NOTIBOARD_AGREEMENT_DATE";
    private static final String KEY_ALIM_AGREEMENT = "KEY_NOTIBOARD_ALIM_AGREEMENT";
    private static final String KEY_ALIM_AGREEMENT_DATE = "KEY_NOTIBOARD_ALIM_AGREEMENT_DATE";
    private static final String KEY_AD_AGREEMENT = "KEY_NOTIBOARD_AD_AGREEMENT";
    private static final String KEY_AD_AGREEMENT_DATE = "KEY_NOTIBOARD_AD_AGREEMENT_DATE";
    private static final String KEY_AGREE_MESSAGE = "KEY_NOTIBOARD_AGREE_MESSAGE";

    /** Key of the last count of new notices (written by NotiClient). */
    public static final String KEY_NEW_COUNT = "az_new_count";

    /** The service id the device registers under; the app's package name unless one is stored. */
    public static String getServiceId(Context context) {
        return new PreferenceStore().getString(context, KEY_SERVICE_ID, context.getPackageName());
    }

    /**
     * Off unless NotiClient has stored true.
     */
    public static boolean isWarningMode(Context context) {
        return new PrefManager(context).getBoolean(NotiClient.KEY_WARNING_MODE, false);
    }

    /** The server's answer to the last registration ("100000000" = success); "" before any. */
    public static String getAzCode(Context context) {
        return new PrefManager(context).getString(NotiClient.KEY_AZ_CODE, "");
    }

    public static String getAzId(Context context) {
        return new PrefManager(context).getString(NotiClient.KEY_AZ_ID, "");
    }

    public static void setAzId(Context context, String azId) {
        new PrefManager(context).putString(NotiClient.KEY_AZ_ID, azId);
    }

    public static String getIdToken(Context context) {
        return new PrefManager(context).getString(NotiClient.KEY_ID_TOKEN, "");
    }

    public static void setIdToken(Context context, String idToken) {
        new PrefManager(context).putString(NotiClient.KEY_ID_TOKEN, idToken);
    }

    /** True once the device has registered with the notice-board server. */
    public static boolean isInstalled(Context context) {
        // This checks presence only, so any stored code counts as installed, including a failure
        // code or "".
        return new PrefManager(context).contains(NotiClient.KEY_AZ_CODE);
    }

    public static boolean isUnregistered(Context context) {
        return STATUS_UNREGISTRATION.equals(new PreferenceStore().getString(context, KEY_STATUS, ""));
    }

    /** True while the user is registered (the opt-in succeeded and was not revoked). */
    public static boolean isEnabled(Context context) {
        return STATUS_REGISTRATION.equals(new PreferenceStore().getString(context, KEY_STATUS, ""));
    }

    /**
     * Status and date are two separate writes. Pass STATUS_REGISTRATION or STATUS_UNREGISTRATION,
     * because any other value reads as neither.
     */
    public static void setStatus(Context context, String status, String date) {
        PreferenceStore store = new PreferenceStore();
        store.putString(context, KEY_STATUS, status);
        store.putString(context, KEY_STATUS_DATE, date);
    }

    /** True when the last count of new notices was above zero. */
    public static boolean hasNewBadge(Context context) {
        try {
            // The count is stored as a string: "3" gives true, while "0", "-1" and "abc" give
            // false.
            return Integer.parseInt(new PrefManager(context).getString(KEY_NEW_COUNT, "0")) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Agreement and date are stored as given; clear() later blanks the agreement but keeps its
     * date.
     */
    public static void setNotiboardAgreement(Context context, String agree, String date) {
        PreferenceStore store = new PreferenceStore();
        store.putString(context, KEY_AGREEMENT, agree);
        store.putString(context, KEY_AGREEMENT_DATE, date);
    }

    public static void setAlimAgreement(Context context, String agree, String date) {
        PreferenceStore store = new PreferenceStore();
        store.putString(context, KEY_ALIM_AGREEMENT, agree);
        store.putString(context, KEY_ALIM_AGREEMENT_DATE, date);
    }

    public static void setAlimAdAgreement(Context context, String agree, String date) {
        PreferenceStore store = new PreferenceStore();
        store.putString(context, KEY_AD_AGREEMENT, agree);
        store.putString(context, KEY_AD_AGREEMENT_DATE, date);
    }

    public static void setAgreeMessage(Context context, String message) {
        new PreferenceStore().putString(context, KEY_AGREE_MESSAGE, message);
    }

    /**
     * Forgets the user's notice-board session: ID token, agreements, agreement message and the
     * new-notice count. The registration result and status stay, so an unregistered device still
     * reads as unregistered.
     */
    public static void clear(Context context) {
        PrefManager prefManager = new PrefManager(context);
        // The token is blanked rather than removed, so getIdToken returns "" just as it does
        // before any registration.
        prefManager.putString(NotiClient.KEY_ID_TOKEN, "");
        // Resetting to "0" makes hasNewBadge false.
        prefManager.putString(KEY_NEW_COUNT, "0");
        PreferenceStore store = new PreferenceStore();
        for (String key : new String[]{KEY_AGREEMENT, KEY_ALIM_AGREEMENT, KEY_AD_AGREEMENT, KEY_AGREE_MESSAGE}) {
            store.putString(context, key, "");
        }
    }

    /** Opens the notice board (message box), with the extras of intent when one is given. */
    public static void openNotiBoard(Context context, Intent intent, boolean clearTop) {
        Intent open = new Intent(context, NotiBoardMainActivity.class);
        // Only the extras are carried over, not the action or data of intent.
        if (intent != null && intent.getExtras() != null) {
            open.putExtras(intent.getExtras());
        }
        // NEW_TASK lets a non-activity context start the screen. With clearTop, a running
        // NotiBoardMainActivity is brought forward and the screens above it are closed.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0));
        context.startActivity(open);
    }

    /** Shows the terms of code "03", "04" or "05". */
    public static void showTermsDetail(Context context, String termsCode) {
        Intent intent = new Intent(context, NotiBoardActivatePushAgreeDetailActivity.class);
        // The terms code travels in the title extra.
        intent.putExtra(NotiBoardActivatePushAgreeDetailActivity.EXTRA_KEY_TITLE, termsCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Shows the notice-board error screen for the server's code. */
    public static void handleErrorCode(Context context, String errorCode) {
        Intent intent = new Intent(context, NotiBoardErrorActivity.class);
        intent.putExtra(NotiBoardErrorActivity.EXTRA_KEY_ERROR_CODE, errorCode);
        // NEW_TASK lets this be called with a service or receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
