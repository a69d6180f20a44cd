/*
 * Feeds dialer notifications straight into NotificationListenerService.onNotificationPosted, then
 * reads what SpoofingManager stored through DataAccessFacade and the spoofing report screen. setUp
 * builds the device the detection runs against: a new database, the manufacturer field, phone and
 * contact permissions, a fixed SIM country and a contacts provider with one saved number. It then
 * makes the in-call UI the default dialer and sets an idle call state before it creates the
 * service. Call-state tracking lives in static fields of NotificationListenerService, which the
 * last test resets by hand.
 */
package com.telsarix.spoofing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.spoofing.SpoofingReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Voice-phishing detection: dialer notifications reach the listener service, SpoofingManager keeps
 * the event in the database and the spoofing report lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpoofingDetectionJobTest {
    /**
     * Used both as the package of the default dialer and as the package of every posted
     * notification.
     */
    private static final String DIALER = "com.samsung.android.incallui";

    /** The phone book: one contact saved without the country prefix. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Stored with dashes and no leading 0, while the first test posts "0082" followed by
            // these digits without dashes.
            c.addRow(new Object[]{1L, "Mom", "10-1234-5678"});
            return c;
        }
        /**
         * Writes are not used by these tests; they change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private NotificationListenerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh database in its own data directory.
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", null);
        // MANUFACTURER is a static final field, so it is set through reflection.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        // Fixes the SIM country ISO that the code under test reads from TelephonyManager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
        // Registered under ContactsContract.AUTHORITY, so contact lookups by the code under test
        // reach the Contacts class above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The in-call UI is the default dialer.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.name = DIALER + ".InCallActivity";
        dialer.activityInfo.packageName = DIALER;
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        dialer.activityInfo.applicationInfo.packageName = DIALER;
        dialer.isDefault = true;
        // ACTION_DIAL now resolves to the in-call UI, marked as default, so notifications from
        // DIALER come from the default dialer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        // Each test starts from an idle call state, whatever an earlier test left in the static
        // state.
        NotificationListenerService.applyCallState(TelephonyManager.CALL_STATE_IDLE);
        service = Robolectric.setupService(NotificationListenerService.class);
    }

    /**
     * Posts an incoming-call notification whose title is the number, under DIALER's package and
     * the current user. The arguments are id 1, no tag, uid 10001 and pid 0.
     */
    private void postCall(String number) {
        Notification n = new Notification.Builder(app, "call").setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(number).setContentText("Incoming call").build();
        service.onNotificationPosted(new StatusBarNotification(DIALER, DIALER, 1, null, 10001, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    @Test
    public void overlongNumberOfSavedContactIsReported() {
        // The dialer shows the number twice during one call: "0082" + the contact's number.
        postCall("00821012345678");
        // The second post of the same call must not add a second record, as the count of one below
        // shows.
        postCall("00821012345678");

        // Exactly one threat record is stored, and its caller id is the number as the dialer
        // showed it.
        assertEquals(1, new DataAccessFacade().getAllThreatApps().size());
        assertEquals("00821012345678", new DataAccessFacade().getLatestSpoofingData().getConnectedCallerId());

        SpoofingReportActivity report = Robolectric.buildActivity(SpoofingReportActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.spoofing_history_list);
        // The report screen lists that one stored event.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void ordinaryCallLeavesNoRecord() {
        // The contact's own number, written locally with a leading 0, leads to no record even
        // after two posts.
        postCall("010-1234-5678");
        postCall("010-1234-5678");

        assertNull(new DataAccessFacade().getLatestSpoofingData());
    }

    /** A dialer notification seen before the phone-state permission is granted still leads to call-state tracking once it is. */
    @Test
    public void callStateIsTrackedOncePhoneStatePermissionIsGranted() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Removes any callback an earlier test registered and clears both static fields, so the
        // service must register from scratch.
        if (NotificationListenerService.telephonyCallback != null) {
            tm.unregisterTelephonyCallback(NotificationListenerService.telephonyCallback);
        }
        NotificationListenerService.telephonyCallback = null;
        NotificationListenerService.telephonyManager = null;
        // The first notification arrives while the phone-state permission is denied.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        postCall("010-1234-5678");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only this post, made after the grant, can register the call-state callback.
        postCall("010-1234-5678");

        // The new call state reaches NotificationListenerService.state only if the second post
        // registered a callback; draining the looper lets the callback run.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, NotificationListenerService.state);
    }
}
