/*
 * Watches notifications posted by every app: each package goes to a real-time scan, packages that
 * NotificationScanManager classifies are handed to it, and for the default dialer the displayed
 * phone number is extracted and compared with the other numbers seen during the same call.
 * Call-state changes from TelephonyManager reach applyCallState, which resets or updates static
 * fields shared by every instance (numbers, activeNumber, pendingNumber, suppressed, state and
 * others) that onNotificationPosted then fills in. The number is taken from the title, then the
 * text, then the RemoteViews actions read by reflection, and is validated with libphonenumber.
 * When a dashed number matches an agreed code while off-hook, requestUserInfo queues a WorkManager
 * job.
 */
package com.telsarix.spoofing;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.telsarix.v3mobileplus.interfaces.arsinterface.ARSInterfaceWorker;
import com.telsarix.v3mobileplus.interfaces.arsinterface.item.UserInfo;
import com.telsarix.v3mobileplus.interoperation.antivirus.AppInstallBroadcastReceiver;
import com.telsarix.v3mobileplus.interoperation.realtimescan.RealTimeScanManager;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.notificationscan.NotificationScanManager;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.scan2.ScanLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The class shares its simple name with the framework service, so the superclass has to be written
 * fully qualified.
 */
public class NotificationListenerService extends android.service.notification.NotificationListenerService {
    /**
     * Holds the last non-empty channel id seen by onNotificationPosted or onNotificationRemoved;
     * it stays "default" below API 26 and carries over to notifications that have no channel.
     */
    public String channel_id = "default";
    public static TelephonyManager telephonyManager;
    public static TelephonyCallback telephonyCallback;
    /**
     * Raw set of dash-free numbers collected from in-call UI notifications during one call;
     * cleared on idle and after checkSamsungMismatch reports a mismatch.
     */
    public static final Set numbers = new HashSet<>();
    /**
     * Number that checkSamsungMismatch skips; set only while suppressed is true and it is still
     * empty.
     */
    public static String activeNumber = "";
    /**
     * True after a call goes from ringing straight to idle; while it is true, numbers are not
     * collected on API 30 and up and mismatch checks are skipped.
     */
    public static boolean suppressed = false;
    public static boolean hasFoundNumber = false;
    /**
     * Latest dash-free number shown while the call is off-hook; checkSamsungMismatch compares the
     * collected numbers against it.
     */
    public static String pendingNumber = "";
    /**
     * Holds a number longer than 11 characters, dashes excluded, until a later verifyNumber call
     * checks it.
     */
    public static String tmpNumber = "";
    /**
     * Last call state applied; applyCallState reads the previous value before overwriting it, and
     * onNotificationPosted reads it to gate off-hook work.
     */
    public static int state = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Raw dial number that last triggered requestUserInfo, so repeated notifications for the same
     * call do not queue it again.
     */
    public static String lastConsentNumber = "";
    /**
     * Non-empty once verifyNumber has reported, so it reports at most once until the next idle or
     * off-hook reset.
     */
    public static String verifiedNumber = "";
    private final AppInstallBroadcastReceiver installReceiver = new AppInstallBroadcastReceiver();

    /**
     * Used below API 31; the incoming number argument is ignored and only the state is applied.
     */
    public static final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callState, String incomingNumber) {
            handleCallState(callState);
        }
    };

    /**
     * Used from API 31 on, where registerCallListener registers it with registerTelephonyCallback.
     */
    public static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int callState) {
            handleCallState(callState);
        }
    }

    public static void handleCallState(int callState) {
        applyCallState(callState);
    }

    public static void applyCallState(int callState) {
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                SpoofingManager.getInstance().setInterval(0);
                pendingNumber = "";
                // state still holds the previous value here because it is overwritten below.
                // Ringing followed by idle sets suppressed and keeps activeNumber; any other path
                // to idle clears both.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    suppressed = true;
                } else {
                    suppressed = false;
                    activeNumber = "";
                }
                // Every other piece of per-call state is dropped, so nothing collected in one call
                // is compared with the next.
                numbers.clear();
                state = TelephonyManager.CALL_STATE_IDLE;
                hasFoundNumber = false;
                lastConsentNumber = "";
                verifiedNumber = "";
                tmpNumber = "";
                SpoofingManager.getInstance().pendingKey.set(null);
                SpoofingManager.getInstance().pendingValue.set(null);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook passes the current time to setInterval, while idle passes 0.
                SpoofingManager.getInstance().setInterval(System.currentTimeMillis());
                suppressed = false;
                state = TelephonyManager.CALL_STATE_OFFHOOK;
                verifiedNumber = "";
                tmpNumber = "";
                break;

            // A new ring drops the number that was being skipped from the collected set and clears
            // both it and suppressed, so the new call starts with full checks.
            case TelephonyManager.CALL_STATE_RINGING:
                state = TelephonyManager.CALL_STATE_RINGING;
                suppressed = false;
                numbers.remove(activeNumber);
                activeNumber = "";
                break;
        }
    }

    /**
     * Registration happens only once, while telephonyManager is null, or on API 31 and up while
     * no callback is registered. onNotificationPosted calls this again on every dialer
     * notification, so permissions granted after onCreate still take effect. On API 31 and up,
     * nothing is registered without READ_PHONE_STATE, and later calls retry.
     */
    public static void registerCallListener(Context context) {
        if (telephonyManager == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && telephonyCallback == null)) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    telephonyCallback = new CallStateCallback();
                    // Callbacks are delivered on the main executor, so applyCallState runs on the
                    // main thread, the same thread as the notification callbacks.
                    telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Works across two calls. A first number longer than 11 characters without dashes is only
     * stored. A later call then checks the stored number, whatever the argument. Example:
     * "0012345678901" (13 characters) is stored; on the next call its last 10 characters,
     * "2345678901", and the full number are both looked up with findContactName.
     */
    public final void verifyNumber(String number) {
        if (TextUtils.isEmpty(tmpNumber) && number != null && number.replace("-", "").length() > 11) {
            tmpNumber = number;
            return;
        }

        if (!TextUtils.isEmpty(tmpNumber)) {
            // Taking the last 10 characters is in range because a number is stored only when it
            // has more than 11 characters.
            String formattedTmpNumber = tmpNumber.substring(tmpNumber.length() - 10);
            String filterTmpNumber = SpoofingManager.getInstance().findContactName(this, formattedTmpNumber);
            String tmpName = SpoofingManager.getInstance().findContactName(this, tmpNumber);

            // Reports only when the lookup of the 10-character tail returns something other than
            // the tail, while the lookup of the full number returns it unchanged. tmpNumber is
            // cleared only when this fires; otherwise it is checked again on each later call until
            // the next idle or off-hook reset.
            if (!filterTmpNumber.equals(formattedTmpNumber) && !TextUtils.isEmpty(tmpNumber) && tmpName.equals(tmpNumber) && TextUtils.isEmpty(verifiedNumber)) {
                verifiedNumber = tmpNumber;
                SpoofingManager.getInstance().handleSpoofingEvent(this, formattedTmpNumber, tmpNumber, 100);
                tmpNumber = "";
            }
        }
    }

    /**
     * Compares the last up to 8 characters of each collected number, except activeNumber, with the
     * end of pendingNumber. Example: collected "0101234567" gives "01234567"; if pendingNumber is
     * "0109994567" it does not end with that, so the pair is reported with code 1.
     */
    public final void checkSamsungMismatch() {
        Iterator iterator = numbers.iterator();
        while (iterator.hasNext()) {
            String number = (String) iterator.next();
            if (number.equals(activeNumber)) {
                continue;
            }

            int sliceIndex = (number.length() >= 8) ? 8 : number.length();
            String numberPart = number.substring(number.length() - sliceIndex);
            if (!TextUtils.isEmpty(pendingNumber) && !pendingNumber.endsWith(numberPart)) {
                SpoofingManager.getInstance().handleSpoofingEvent(getApplicationContext(), number, pendingNumber, 1);
                numbers.clear();
                pendingNumber = "";
                // The loop must stop here because the set was just cleared; calling next on its
                // iterator again would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the required permissions nothing is registered here; the registerCallListener
        // call in onNotificationPosted tries again later.
        if (SpoofingManager.getInstance().hasRequiredPermissions(getApplicationContext())) {
            registerCallListener(getApplicationContext());
        }
        installReceiver.register(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Unregistration is attempted only while at least one of the two phone permissions
                // is still granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                    if (telephonyCallback != null) {
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    }
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            // Clearing telephonyManager lets registerCallListener register again when the service
            // is recreated, even though telephonyCallback keeps its old value.
            telephonyManager = null;
        }

        installReceiver.unregister(getApplicationContext());
        RealTimeScanManager.INSTANCE.clearRealTimeScan();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        final String packageName = sbn.getPackageName();

        // A notification without a channel leaves channel_id at the previous notification's value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(notification.getChannelId())) {
            channel_id = notification.getChannelId();
        }
        
        long postTime = sbn.getPostTime();

        if (!TextUtils.isEmpty(packageName)) {
            // Every notification with a package name starts a real-time scan, before any
            // classification.
            RealTimeScanManager.INSTANCE.startRealTimeScan(this, packageName, channel_id);

            int category = NotificationScanManager.Companion.getInstance().classifyPackage(getApplicationContext(), packageName);
            // Any non-zero category ends handling here, so dialer logic only runs for packages
            // classified as 0.
            if (category != 0) {
                NotificationScanManager.Companion.getInstance().onNotificationPosted(getApplicationContext(), category, notification, packageName, postTime);
                return;
            }

            if (SpoofingManager.getInstance().isDefaultDialer(sbn.getPackageName(), getApplicationContext())) {
                // String.valueOf turns a missing title into the text "null", which fails the phone
                // pattern, so the text and then the views are tried.
                String dialNumber = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE));
                CharSequence subText = extras.getCharSequence(Notification.EXTRA_TEXT);

                registerCallListener(getApplicationContext());

                if (TextUtils.isEmpty(dialNumber) || !Patterns.PHONE.matcher(dialNumber).matches()) {
                    if (!TextUtils.isEmpty(subText) && Patterns.PHONE.matcher(subText).matches()) {
                        if (subText instanceof SpannableString) {
                            dialNumber = ((SpannableString) subText).toString();
                        } else {
                            dialNumber = subText.toString();
                        }
                    } else {
                        // findNumberInViews may return null, so dialNumber can be null from here
                        // on.
                        dialNumber = findNumberInViews(sbn);
                    }
                }

                // Number collection and mismatch checks run only for the package that
                // isSamsungInCallUi accepts.
                if (SpoofingManager.getInstance().isSamsungInCallUi(sbn.getPackageName())) {
                    if (!TextUtils.isEmpty(dialNumber) && isValidPhone(getApplicationContext(), dialNumber)) {
                        // Up to API 29 numbers are collected even while suppressed; from API 30
                        // on, suppression stops collection.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            if (!suppressed) {
                                numbers.add(SpoofingManager.getInstance().removeDashes(dialNumber));
                            }
                        } else {
                            numbers.add(SpoofingManager.getInstance().removeDashes(dialNumber));
                        }

                        // Only off-hook notifications update pendingNumber, so ringing-time
                        // numbers are collected but never become the comparison target.
                        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            pendingNumber = SpoofingManager.getInstance().removeDashes(dialNumber);
                        }

                        // After ringing ended in idle, the first valid number shown becomes the
                        // one checkSamsungMismatch skips.
                        if (suppressed && TextUtils.isEmpty(activeNumber)) {
                            activeNumber = SpoofingManager.getInstance().removeDashes(dialNumber);
                        }
                    }

                    // checkSamsungMismatch runs before verifyNumber; both need API 28 or later and
                    // a manufacturer string that equals "samsung", ignoring case.
                    if (!suppressed && SpoofingManager.getInstance().hasRequiredPermissions(getApplicationContext())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            checkSamsungMismatch();
                            verifyNumber(dialNumber);
                        }
                    }
                }

                if (dialNumber != null) {
                    // Skips the consent lookup when this exact raw number already triggered
                    // requestUserInfo during the current call.
                    if (!lastConsentNumber.equals(dialNumber) && ScanLogger.INSTANCE.isSpoofingActive(getApplicationContext())) {
                        HashSet<String> agreeNumbers = ThirdPartyConsentController.INSTANCE.getAgreedCodes();
                        if (!agreeNumbers.isEmpty()) {
                            // Agreed codes are normalised with removeDashes so they compare with
                            // the dash-free dial number.
                            HashSet<String> formatNumber = new HashSet<>();
                            for (String number : agreeNumbers) {
                                formatNumber.add(SpoofingManager.getInstance().removeDashes(number));
                            }

                            // Only numbers displayed with dashes are matched; for example
                            // "1234-5678" becomes "12345678" and is looked up among the normalised
                            // codes.
                            if (dialNumber.contains("-")) {
                                String formattedDialNumber = SpoofingManager.getInstance().removeDashes(dialNumber);
                                if (formatNumber.contains(formattedDialNumber)) {
                                    // The request is sent only while off-hook, and
                                    // lastConsentNumber is set after it so the same call does not
                                    // queue it twice.
                                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                                        requestUserInfo(dialNumber);
                                        lastConsentNumber = dialNumber;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Reads the RemoteViews action list by reflection to find the phone number shown in the notification
    public final String findNumberInViews(StatusBarNotification sbn) {
        // Checks contentView first and then bigContentView, skipping whichever is null.
        String findNumber = null;
        RemoteViews[] remoteViews = {sbn.getNotification().contentView, sbn.getNotification().bigContentView};
        for (RemoteViews view : remoteViews) {
            if (view == null) continue;
            try {
                Class secretClass = view.getClass();
                Field[] outerFields = secretClass.getDeclaredFields();
                for (Field innerField : outerFields) {
                    innerField.setAccessible(true);
                    // Any ArrayList field of the RemoteViews is treated as its action list,
                    // whatever the field's name.
                    if (innerField.get(view) instanceof ArrayList) {
                        ArrayList actions = (ArrayList) innerField.get(view);
                        for (Object action : actions) {
                            // Up to API 30 a value counts only when it belongs to a setText
                            // action; later versions accept any action whose "value" field holds a
                            // valid number.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                                findNumber = findSetTextNumber(action, action.getClass().getDeclaredFields());
                                if (!TextUtils.isEmpty(findNumber)) {
                                    return findNumber;
                                }
                            } else {
                                findNumber = findPhoneInFields(action, action.getClass().getDeclaredFields());
                                // hasFoundNumber lets the first number found in a call through;
                                // after that only dashed values are returned, until the flag is
                                // reset on idle.
                                if (!TextUtils.isEmpty(findNumber) && !hasFoundNumber) {
                                    hasFoundNumber = true;
                                    return findNumber;
                                } else if (!TextUtils.isEmpty(findNumber) && hasFoundNumber && findNumber.contains("-")) {
                                    return findNumber;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) { }
        }

        return null;
    }

    /**
     * Fields are read in declared order, and the check at the end of each pass needs both a
     * validated value and the name "setText", so either field may come first.
     */
    public final String findSetTextNumber(Object viewAction, Field[] fields) {
        String value = null;
        String methodName = null;

        for (Field field : fields) {
            field.setAccessible(true);

            if (field.getName().equals("value")) {
                try {
                    String possibleNumber = String.valueOf(field.get(viewAction));
                    if (!TextUtils.isEmpty(possibleNumber) && Patterns.PHONE.matcher(possibleNumber).matches()) {
                        if (isValidPhone(getApplicationContext(), possibleNumber)) {
                            value = possibleNumber;
                        }
                    }
                } catch (IllegalAccessException ignore) {}
            } else if (field.getName().equals("methodName")) {
                try {
                    methodName = String.valueOf(field.get(viewAction));
                } catch (IllegalAccessException ignore) {}
            }

            if (methodName != null && methodName.equals("setText") && !TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }


    /**
     * Returns the first "value" field that matches Patterns.PHONE and passes isValidPhone, or null
     * if none does.
     */
    public final String findPhoneInFields(Object viewAction, Field[] fields) {
        for (Field field : fields) {
            field.setAccessible(true);

            if (field.getName().equals("value")) {
                try {
                    String possibleNumber = String.valueOf(field.get(viewAction));
                    if (!TextUtils.isEmpty(possibleNumber) && Patterns.PHONE.matcher(possibleNumber).matches()) {
                        if (isValidPhone(getApplicationContext(), possibleNumber)) {
                            return possibleNumber;
                        }
                    }
                } catch (IllegalAccessException ignored) {}
            }
        }
        return null;
    }

    public final boolean isListenerEnabled(Context context) {
        // True only when this app's own package is among the enabled notification listener
        // packages.
        Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        String packageName = context.getPackageName();
        for (String enabledPackage : enabledListenerPackages) {
            if (enabledPackage != null && enabledPackage.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isValidPhone(Context context, String number) {
        boolean result;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The region for parsing comes from the SIM's country, uppercased, or from the default
            // locale when there is no TelephonyManager.
            final String countryCode = telephonyManager != null ? telephonyManager.getSimCountryIso().toUpperCase() : Locale.getDefault().getCountry();
            result = phoneUtil.isValidNumber(phoneUtil.parse(number, countryCode));
        } catch (NumberParseException e) {
            result = false;
        }

        return result;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        try {
            Notification notification = sbn.getNotification();
            String packageName = sbn.getPackageName();
            
            // The removed notification's channel updates channel_id before the scan for that
            // package and channel is stopped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(notification.getChannelId())) {
                channel_id = notification.getChannelId();
            }
            
            RealTimeScanManager.INSTANCE.stopRealTimeScan(getApplicationContext(), packageName, channel_id);
        } catch (Exception e) {
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        try {
            // Running scans are cleared before asking for a rebind.
            RealTimeScanManager.INSTANCE.clearRealTimeScan();

            // requestRebind needs API 24, and it is requested only while the listener is still
            // enabled for this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isListenerEnabled(getApplicationContext())) {
                    requestRebind(new ComponentName(getApplicationContext(), NotificationListenerService.class));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }


    public final void requestUserInfo(String dialNumber) {
        // Sex defaults to 0 and birthday to "" when they are not stored; customerGuid falls back
        // to "" when getLine1Number returns null.
        Context context = V3MPApplication.getInstance().getApplicationContext();
        int sex = new PreferenceStore().getInt(context, "KEY_USER_SEX_INFO", 0);
        String birthday = new PreferenceStore().getString(context, "KEY_USER_BIRTH_DAY_INFO", "");

        String customerGuid = ScanLogger.INSTANCE.getLine1Number(context);
        final UserInfo user = new UserInfo(birthday, sex, customerGuid != null ? customerGuid : "");
        // The user info and the number are stored in ScanLogger keyed by dialNumber before the
        // worker is queued.
        ScanLogger.INSTANCE.setUserInfo(dialNumber, user);

        ScanLogger.INSTANCE.setArsNumber(dialNumber, dialNumber);

        // The worker receives the dashed dial number as customerKey, an empty licenseKey and
        // customerType 3.
        Data data = new Data.Builder()
                .putString("customerKey", dialNumber)
                .putString("licenseKey", "")
                .putInt("customerType", 3)
                .build();

        WorkRequest request = new OneTimeWorkRequest.Builder(ARSInterfaceWorker.class)
                .setInputData(data)
                .build();

        // The request is one-time and has no constraints set, so WorkManager runs it as soon as it
        // can.
        WorkManager.getInstance(context).enqueue(request);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Binding, start and unbind all defer to the framework listener service unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
