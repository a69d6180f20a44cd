/*
 * Runs AVRTSService's real-time scans under Robolectric against generated APKs registered with the
 * shadow package manager. Each test writes the StandInAvRules file, except the one that checks the
 * missing-rules error. Each test starts the service with a realtimescan request code and waits on
 * a CountDownLatch fed by the detected or error listener controllers. Results are then read back
 * from rts.lst through AVScanInfoData. The periodic test also sets up running processes and
 * services, fires the scheduled alarm and replays the service start it produced.
 */
package com.telsarix.mobilecommon.AntiVirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.standin.StandInAvRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Real-time scan of a newly installed app: AVRTSService started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealTimeScanTest {

    /**
     * Builds a 32-byte header followed by the body: DEX_MAGIC in bytes 0–7, the SHA-1 of the body
     * in bytes 12–31 and the body from byte 32. Bytes 8–11 stay zero. For example, "plain
     * application code" is 22 bytes, which gives a 54-byte classes.dex. The file is a zip holding
     * only that entry.
     */
    public static File apk(File dir, String name, String dexBody) throws Exception {
        byte[] body = dexBody.getBytes("US-ASCII");
        byte[] dex = new byte[32 + body.length];
        System.arraycopy(StandInAvRules.DEX_MAGIC, 0, dex, 0, 8);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(body), 0, dex, 12, 20);
        System.arraycopy(body, 0, dex, 32, body.length);
        File f = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        }
        return f;
    }

    /**
     * Points both source directories at the APK, so anything that reads the installed app's code
     * opens this generated file.
     */
    public static void install(Application app, String pkg, File apk) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void newlyInstalledInfectedAppIsReportedAndCleanAppIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rules file must be in the internal files directory before the scan starts. Without
        // it the scan reports an error instead, as the engine-load test shows.
        StandInAvRules.install(new File(InternalManager.getInternalFilesPath(app, "/files/"), "v3mobilen.v3d"));
        install(app, "com.example.infected", apk(app.getCacheDir(), "infected.apk", StandInAvRules.EICAR));
        File clean = apk(app.getCacheDir(), "clean.apk", "plain application code");
        install(app, "com.example.clean", clean);

        final CountDownLatch detected = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store the count. It stays -1 until the
        // listener fires.
        final int[] reported = {-1};
        AVDetectedListenerController.getInstance().registerDetectedListener(new AVDetectedListener() {
            @Override
            public void onDetected(int scanMode, int count) {
                reported[0] = count;
                detected.countDown();
            }
        });
        // Request code 7 with installedApp asks for a scan of that single package.
        Intent intent = new Intent(app, AVRTSService.class)
                .putExtra("realtimescan", 7).putExtra("installedApp", "com.example.infected");
        Robolectric.buildService(AVRTSService.class, intent).create().startCommand(0, 1);

        // The result arrives through the listener, possibly from another thread, so the test waits
        // up to 20 s rather than checking right after startCommand.
        assertTrue(detected.await(20, TimeUnit.SECONDS));
        assertEquals(1, reported[0]);
        // The detection is also saved to rts.lst with the package and malware names.
        ArrayList<AVDetectedItem> saved = new AVScanInfoData(app).getArrayFromFile("rts.lst");
        assertEquals(1, saved.size());
        assertEquals("com.example.infected", saved.get(0).mPackageName);
        assertEquals("Android-Trojan/EicarTest", saved.get(0).mMalName);

        // the full real-time scan of all installed apps lists the infected app, not the clean one
        final CountDownLatch rescanned = new CountDownLatch(1);
        AVDetectedListenerController.getInstance().registerDetectedListener(new AVDetectedListener() {
            @Override
            public void onDetected(int scanMode, int count) {
                rescanned.countDown();
            }
        });
        // Request code 1 rescans all installed apps. rts.lst still has one entry, so the clean app
        // is not added and the infected one is not duplicated.
        Robolectric.buildService(AVRTSService.class, new Intent(app, AVRTSService.class).putExtra("realtimescan", 1))
                .create().startCommand(0, 2);
        assertTrue(rescanned.await(20, TimeUnit.SECONDS));
        saved = new AVScanInfoData(app).getArrayFromFile("rts.lst");
        assertEquals(1, saved.size());
        assertEquals("com.example.infected", saved.get(0).mPackageName);
    }

    @Test
    public void installFollowedAtOnceByAnotherStillScansTheFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInAvRules.install(new File(InternalManager.getInternalFilesPath(app, "/files/"), "v3mobilen.v3d"));
        install(app, "com.example.infected", apk(app.getCacheDir(), "infected.apk", StandInAvRules.EICAR));
        install(app, "com.example.clean", apk(app.getCacheDir(), "clean.apk", "plain application code"));
        final CountDownLatch detected = new CountDownLatch(1);
        AVDetectedListenerController.getInstance().registerDetectedListener(new AVDetectedListener() {
            @Override
            public void onDetected(int scanMode, int count) {
                // Only a positive count releases the latch, so a zero from the clean app's scan
                // cannot satisfy it.
                if (count > 0) detected.countDown();
            }
        });
        Intent first = new Intent(app, AVRTSService.class).putExtra("realtimescan", 7).putExtra("installedApp", "com.example.infected");
        Intent second = new Intent(app, AVRTSService.class).putExtra("realtimescan", 7).putExtra("installedApp", "com.example.clean");
        // Both start commands go to the same service instance, the second right after the first,
        // so the second request arrives while the first may still be running.
        Robolectric.buildService(AVRTSService.class, first).create().startCommand(0, 1).withIntent(second).startCommand(0, 2);

        assertTrue(detected.await(10, TimeUnit.SECONDS));
        // The first saved entry must still be the infected app, so the second request does not
        // cancel the first scan.
        assertEquals("com.example.infected", new AVScanInfoData(app).getArrayFromFile("rts.lst").get(0).mPackageName);
    }

    @Test
    public void scanWithoutEngineRulesReportsEngineLoadError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No rules file is installed in this test, which is what triggers the error path.
        install(app, "com.example.infected", apk(app.getCacheDir(), "infected.apk", StandInAvRules.EICAR));
        final CountDownLatch failed = new CountDownLatch(1);
        AVErrorListenerController.getInstance().registerErrorListener(new AVErrorListener() {
            @Override
            public void onSendErrorResult(int error) {
                failed.countDown();
            }
        });
        Intent intent = new Intent(app, AVRTSService.class)
                .putExtra("realtimescan", 7).putExtra("installedApp", "com.example.infected");
        Robolectric.buildService(AVRTSService.class, intent).create().startCommand(0, 1);
        assertTrue(failed.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void periodicProcessScanReportsRunningInfectedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInAvRules.install(new File(InternalManager.getInternalFilesPath(app, "/files/"), "v3mobilen.v3d"));
        install(app, "com.example.infected", apk(app.getCacheDir(), "infected.apk", StandInAvRules.EICAR));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        final CountDownLatch firstScanDone = new CountDownLatch(1);
        AVDetectedListenerController.getInstance().registerDetectedListener(new AVDetectedListener() {
            @Override
            public void onDetected(int scanMode, int count) {
                firstScanDone.countDown();
            }
        });
        // protection starts (request 0): only the app itself runs; the periodic process scan is scheduled.
        // Its scan thread reports 0 last and is awaited, so it neither sees the infected app nor outlives the test.
        Robolectric.buildService(AVRTSService.class, new Intent(app, AVRTSService.class).putExtra("realtimescan", 0))
                .create().startCommand(0, 1);
        assertTrue(firstScanDone.await(20, TimeUnit.SECONDS));

        // A running process for the infected package, with its package list set, so a process scan
        // can map it to that package.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.example.infected", 4242, null);
        proc.pkgList = new String[] {"com.example.infected"};
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AVRTSService.class);
        running.process = app.getPackageName();
        // The running-service list shows AVRTSService in the app's own process, alongside the
        // process set above.
        shadowOf(am).setServices(Collections.singletonList(running));
        final CountDownLatch detected = new CountDownLatch(1);
        AVDetectedListenerController.getInstance().registerDetectedListener(new AVDetectedListener() {
            @Override
            public void onDetected(int scanMode, int count) {
                if (count > 0) detected.countDown();
            }
        });

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm's PendingIntent and idling the main looper lets the scheduled scan
        // request go out as a service start.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric only records started services without running them, so the recorded intent
        // is checked for request code 2 and then run by hand.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(2, request.getIntExtra("realtimescan", -1));
        Robolectric.buildService(AVRTSService.class, request).create().startCommand(0, 2);

        assertTrue(detected.await(20, TimeUnit.SECONDS));
        ArrayList<AVDetectedItem> saved = new AVScanInfoData(app).getArrayFromFile("rts.lst");
        assertEquals(1, saved.size());
        assertEquals("com.example.infected", saved.get(0).mPackageName);
    }
}
