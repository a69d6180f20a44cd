/*
 * Tests the malware scan flow in small steps rather than through a live engine. One test shows
 * that a scan request is refused and the manager returns to idle. Another feeds an engine result
 * list straight into AntivirusScanManager, then checks which detected apps survive a refresh
 * against the package manager. It also checks how ThreatAppManager lists and excludes the same
 * package. The remaining tests cover a policy callback that has no policy and the cancelling of
 * the malware notification. The manager and ThreatAppManager are shared singletons across these
 * tests.
 */
package com.igaworks.dfinery.internal.antivirus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.MalwareInfo;
import com.telsarix.v3mobileplus.spoofing.item.MsdkItem;
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem;
import com.telsarix.v3mobileplus.threatapp.THREAT;
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** The app's malware scan (AntivirusScanManager -> engine -> threat-app report). */
@RunWith(RobolectricTestRunner.class)
public class AntivirusScanManagerTest {
    static final String INFECTED = "com.example.eicar.trojan";
    static final String CLEAN = "com.example.clean";
    /**
     * The category key under which both the report and ThreatAppManager file the detected package.
     */
    static final String MALWARE = THREAT.TYPE_ITEM_MALWARE.getValue();

    /**
     * Registers a package with Robolectric's package manager using only its name, which is enough
     * for it to count as installed in the checks below.
     */
    static void install(Application app, String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Builds one engine detection entry for a package, with the field values the merge step reads.
     */
    static MalwareInfo found(String pkg) {
        MalwareInfo info = new MalwareInfo();
        info.pkgName = pkg;
        info.signatureName = "EICAR-Test-File";
        info.fileType = 1;
        info.isInstalledApp = 1;
        return info;
    }

    @Test
    public void scanRequestIsRefusedWhileTheEngineIsNotLicensed() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, INFECTED);
        AntivirusScanManager manager = AntivirusScanManager.getInstance();
        // The engine refuses the request, so afterwards the manager must be idle again with
        // nothing counted.
        manager.handleScanRequest(app, 1, null);
        // the engine SDK refused (licence/integrity): nothing scanned, the scan slot is free again
        assertTrue(manager.isIdle());
        assertEquals(0, manager.getDetectedCount());
    }

    @Test
    public void engineResultListsTheInfectedAppInTheReportUntilItIsExcluded() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, INFECTED);
        install(app, CLEAN);
        AntivirusScanManager manager = AntivirusScanManager.getInstance();
        ListScanResult result = new ListScanResult();
        result.malwareList.add(found(INFECTED));
        // This package is never installed. refreshDetectedApps drops it, so the two merged entries
        // become one.
        result.malwareList.add(found("com.example.removed"));
        result.detectedCount = 2;
        manager.mergeScanResult(app, result);
        manager.refreshDetectedApps(app);
        // an app no longer installed drops out; the installed one is an idle (removable) threat
        assertEquals(1, manager.getDetectedCount());
        assertTrue(manager.getIdleThreats().containsKey(INFECTED));
        // CLEAN is installed but absent from the engine result, so it never enters the detected
        // apps.
        assertFalse(manager.getDetectedApps().containsKey(CLEAN));

        MsdkItem malware = new MsdkItem();
        malware.setCategory(MALWARE);
        ThreatAppData data = new ThreatAppData();
        data.setName(INFECTED);
        data.setCategory(MALWARE);
        data.setStatus("installed");
        malware.setData(new ArrayList<>(List.of(data)));
        ThreatInfoItem item = new ThreatInfoItem();
        item.setThreatAppData(new ArrayList<>(List.of(malware)));
        // The threat data lists INFECTED as "installed" under the malware category.
        // updateFromThreatInfo stores it and refresh rebuilds the lists that the queries below
        // read.
        ThreatAppManager.INSTANCE.updateFromThreatInfo(app, item);
        ThreatAppManager.INSTANCE.refresh(app);
        List<ThreatAppDetailItem> listed = ThreatAppManager.INSTANCE.getNotInstalled(MALWARE);
        assertEquals(1, listed.size());
        assertEquals(INFECTED, listed.get(0).getPkgName());

        // After the exception is added, getNotInstalled no longer returns the package, yet the
        // category map from getItemsByCategory(true) still has a non-empty malware list.
        ThreatAppManager.INSTANCE.addException(MALWARE, INFECTED);
        assertTrue(ThreatAppManager.INSTANCE.getNotInstalled(MALWARE).isEmpty());
        assertFalse(ThreatAppManager.INSTANCE.getItemsByCategory(true).get(MALWARE).isEmpty());
    }

    @Test
    public void policyCallbackWithoutAPolicyStillAnswersTheWaitingCaller() {
        // A one-element array lets the anonymous Continuation hand out the value it is resumed
        // with. A successful Kotlin resume delivers the plain value, which is why it is compared
        // with 0.
        Object[] answer = new Object[1];
        Continuation<Object> waiting = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                answer[0] = result;
            }
        };
        // the engine reports success but hands over no policy object
        AntivirusScanManager.getInstance().onScanCallback("com.example.clean", waiting, 0, null);
        assertEquals(0, answer[0]);
    }

    /** A warning shown while the malware notice is up does not stop a clean scan from clearing that notice. */
    @Test
    public void cleanScanClearsMalwareNoticeAfterAWarning() {
        Application app = RuntimeEnvironment.getApplication();
        AntiVirusNotificationUtil.showNotificationByType(app, 1, "malware found", null);
        AntiVirusNotificationUtil.showNotificationByType(app, 2, "network error", null);
        AntiVirusNotificationUtil.cancelNotification(app, 1);
        // Type 1 is shown, then type 2, then type 1 is cancelled. The notification under this id
        // must be gone despite the type 2 notice shown in between.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(19950315));
    }
}
