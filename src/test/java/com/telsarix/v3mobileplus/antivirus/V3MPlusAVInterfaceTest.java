/*
 * Robolectric tests drive V3MPlusAVInterface's real-time protection. Each test writes rules files
 * where the engine looks for them, installs or broadcasts a package, and checks the alert activity
 * and what it opens next. Robolectric only records service starts and does not run them, so
 * runScanRequestsUntilActivity runs AVRTSService by hand for each matching request until the
 * expected screen appears. Each test creates the V3MEventReceiver singleton, and tearDown destroys
 * it so it does not carry over to the next test.
 */
package com.telsarix.v3mobileplus.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.mobilecommon.AntiVirus.AVRTSService;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.standin.ShadowAVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.RealTimeScanTest;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.V3MEventReceiver;
import com.telsarix.standin.StandInAvRules;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.main.V3MPlusFWSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Real-time protection as the agent starts it: an app install is scanned, detections raise the alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class V3MPlusAVInterfaceTest {

    @After
    public void tearDown() {
        // The receiver is a singleton, so it is destroyed here to keep one test's instance from
        // handling the next test's broadcasts.
        if (V3MEventReceiver.getInstance() != null) V3MEventReceiver.getInstance().destory();
    }

    /** Runs V3MPlusAVInterface's requests of one kind to AVRTSService; returns the activity it then opens. */
    static Intent runScanRequestsUntilActivity(Application app, int request, Class<?> screen) throws Exception {
        // Gives up after 20 seconds and returns null, so callers can assert on the result.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent service = shadowOf(app).getNextStartedService();
            // Only requests whose "realtimescan" extra equals the wanted value are run. Other
            // queued services are taken off the queue and dropped, and a missing extra reads as
            // -1.
            if (service != null && service.getIntExtra("realtimescan", -1) == request) {
                // Creates the service and delivers the request through onStartCommand with start
                // id 1, as the system would.
                Robolectric.buildService(AVRTSService.class, service).create().startCommand(0, 1);
            }
            Intent opened = shadowOf(app).getNextStartedActivity();
            // Any other started activity is taken off the queue and ignored.
            if (opened != null && opened.getComponent().getClassName().equals(screen.getName())) {
                return opened;
            }
            // The sleep gives background scan work time to run, and idling the main looper
            // delivers whatever that work posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    public void installedInfectedAppRaisesAlertThatOpensResultScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The signature rules go into the internal files directory before onSendStartCommand, so
        // they are in place when protection starts.
        StandInAvRules.install(new File(InternalManager.getInternalFilesPath(app, "/files/"), "v3mobilen.v3d"));
        V3MEventReceiver.getInstance(app);
        new V3MPlusAVInterface(app).onSendStartCommand();

        // The package's APK holds StandInAvRules.EICAR content, which the rules report as
        // Android-Trojan/EicarTest, as asserted at the end.
        RealTimeScanTest.install(app, "com.example.infected",
                RealTimeScanTest.apk(app.getCacheDir(), "infected.apk", StandInAvRules.EICAR));
        // This install broadcast is what triggers the scan, and idling the looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.infected")));
        shadowOf(Looper.getMainLooper()).idle();

        // Requests with the "realtimescan" value 7 are run until the detection alert opens.
        Intent alert = runScanRequestsUntilActivity(app, 7, V3MPlusDetectAlertDialog.class);
        V3MPlusDetectAlertDialog alertScreen = Robolectric.buildActivity(V3MPlusDetectAlertDialog.class, alert).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.MLPT_NTFC_MSG01), ((TextView) dialog.findViewById(R.id.showdes)).getText().toString());
        // Pressing OK finishes the alert and starts the result screen, which is taken from the
        // alert's own queue.
        dialog.findViewById(R.id.btnok).performClick();
        assertTrue(alertScreen.isFinishing());

        Intent result = shadowOf(alertScreen).getNextStartedActivity();
        V3MPlusAVRTSResultActivity resultScreen = Robolectric.buildActivity(V3MPlusAVRTSResultActivity.class, result).setup().get();
        ListView list = resultScreen.findViewById(R.id.scanResultList);
        // One infected package gives one row, whose malware-type text is MLPT_NTFC_BRMR_TXT01
        // formatted with the detected name.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.malwareType);
        assertEquals(app.getString(R.string.MLPT_NTFC_BRMR_TXT01, "Android-Trojan/EicarTest"), name.getText().toString());
    }

    /** Behaviour rules file (v3hengine.dat): header, one permission weight, then the alert threshold. */
    static void writeBehaviourRules(File file, String permission, int point, int threshold) throws Exception {
        // Layout as built: a 28-byte zeroed header, a 4-byte count, the permission record (4 zero
        // bytes, a 2-byte name length, the ASCII name and a 2-byte weight), then the MALCODEPOINT=
        // marker, 6 zero bytes and a 2-byte threshold.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[28]);
        out.write(new byte[] {2, 0, 0, 0}); // one permission record + the MALCODEPOINT record
        // The (byte) casts keep only the low 8 bits, so the name length, the weight and the
        // threshold must each be at most 255 to be written as given.
        out.write(new byte[] {0, 0, 0, 0, (byte) permission.length(), 0});
        out.write(permission.getBytes("US-ASCII"));
        out.write(new byte[] {(byte) point, 0});
        out.write("MALCODEPOINT=".getBytes("US-ASCII"));
        out.write(new byte[6]);
        out.write(new byte[] {(byte) threshold, 0});
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
    }

    @Test
    public void installedAppOverBehaviourThresholdRaisesBehaviourAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File files = new File(InternalManager.getInternalFilesPath(app, "/files/"));
        files.mkdirs();
        // SEND_SMS weighs 10 against a threshold of 5, so an app that requests only that
        // permission is already over the threshold.
        writeBehaviourRules(new File(files, "v3hengine.dat"), "SEND_SMS", 10, 5);
        V3MEventReceiver.getInstance(app);
        new V3MPlusAVInterface(app).onSendStartCommand();

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.sms";
        pi.requestedPermissions = new String[] {"android.permission.SEND_SMS"};
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // The package exists only in the shadow package manager, with requestedPermissions set and
        // no APK file.
        shadowOf(app.getPackageManager()).installPackage(pi);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.sms")));
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike the signature test, the behaviour alert is taken straight from the app's queue,
        // with no service request run.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(V3MPlusAVHeuScanAlertDialog.class.getName(), alert.getComponent().getClassName());
        V3MPlusAVHeuScanAlertDialog screen = Robolectric.buildActivity(V3MPlusAVHeuScanAlertDialog.class, alert).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.BHAP_ALERT_MSG01), "com.example.sms"), ((TextView) dialog.findViewById(R.id.showdes)).getText().toString());
        // OK starts ACTION_DELETE for the flagged package, read back from the data Uri's
        // scheme-specific part, and finishes the alert.
        dialog.findViewById(R.id.btnok).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.sms", uninstall.getData().getSchemeSpecificPart());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secondPackageFlaggedWhileBehaviourAlertShownGetsItsOwnAlert() {
        Application app = RuntimeEnvironment.getApplication();
        Intent first = new Intent(app, V3MPlusAVHeuScanAlertDialog.class).putExtra("heupackage", "com.example.first");
        ActivityController<V3MPlusAVHeuScanAlertDialog> screen = Robolectric.buildActivity(V3MPlusAVHeuScanAlertDialog.class, first).setup();
        // A second package is delivered through onNewIntent while the first alert is shown. The
        // screen is expected to start another instance of itself, whose dialog names the second
        // package.
        screen.newIntent(new Intent(app, V3MPlusAVHeuScanAlertDialog.class).putExtra("heupackage", "com.example.second"));

        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(V3MPlusAVHeuScanAlertDialog.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(V3MPlusAVHeuScanAlertDialog.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.BHAP_ALERT_MSG01), "com.example.second"), ((TextView) dialog.findViewById(R.id.showdes)).getText().toString());
    }

    @Test
    public void engineRefreshInstallsDownloadedRulesAndRescanFindsInfectedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Here the rules go into the app's "update" directory, and the refresh is expected to
        // install them into getFilesDir(), as checked at the end.
        StandInAvRules.install(new File(app.getDir("update", 0), "v3mobilen.v3d"));
        RealTimeScanTest.install(app, "com.example.infected",
                RealTimeScanTest.apk(app.getCacheDir(), "infected.apk", StandInAvRules.EICAR));
        V3MEventReceiver.getInstance(app);
        V3MPlusAVInterface av = new V3MPlusAVInterface(app);
        av.onSendStartCommand();

        // Refresh-and-scan requests carry the "realtimescan" value 11. The detection alert shows
        // that the rescan found the package that was installed before start.
        av.onSendRefreshAndScanCommand(true);
        assertNotNull(runScanRequestsUntilActivity(app, 11, V3MPlusDetectAlertDialog.class));
        assertTrue(new File(app.getFilesDir(), "v3mobilen.v3d").exists());
        // The version of the installed engine is stored under "engineversion" and must equal
        // ShadowAVEngInterface.VERSION.
        assertEquals(ShadowAVEngInterface.VERSION, new PreferenceMgr(app).getStringValue("engineversion", null));
    }

    @Test
    public void behaviourAlertReopenedFromRecentsOpensFirewallSettingsOutsideRecents() {
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks a relaunch from recents with no "heupackage"
        // extra. The screen must then open firewall settings with
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS and finish itself.
        Intent fromRecents = new Intent(app, V3MPlusAVHeuScanAlertDialog.class).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        V3MPlusAVHeuScanAlertDialog screen = Robolectric.buildActivity(V3MPlusAVHeuScanAlertDialog.class, fromRecents).setup().get();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(V3MPlusFWSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        assertTrue(screen.isFinishing());
    }
}
