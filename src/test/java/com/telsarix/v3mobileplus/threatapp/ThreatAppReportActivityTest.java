/*
 * Tests the threat-app report and the screens it leads to against the ThreatAppManager singleton.
 * reportInstalled feeds one installed app into the manager through updateFromThreatInfo, and the
 * report then shows one row per THREAT entry, each at that entry's getIndex. The exception-list
 * tests instead put ThreatAppDetailItem lists straight into the manager's threat map and clear the
 * map afterwards, because it is shared by every test in the process. Other tests cover the
 * remote-detection list against installed packages and the deletion of a detected file.
 */
package com.telsarix.v3mobileplus.threatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;
import com.igaworks.dfinery.internal.threat.ThreatAppItem;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.spoofing.item.MsdkItem;
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem;
import com.telsarix.v3mobileplus.threatapp.remotedetection.RemoteDetectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The threat-app report screen as ReportDetectionActivity opens it (type 1). */
@RunWith(RobolectricTestRunner.class)
public class ThreatAppReportActivityTest {

    /** The engine's threat info lists one installed app under the category. */
    private static void reportInstalled(Application app, String threat, String pkg) {
        // The category name is set both on the MsdkItem and on its single ThreatAppData entry,
        // whose status is "installed"; both lists are ArrayList copies of List.of.
        MsdkItem category = new MsdkItem();
        category.setCategory(threat);
        ThreatAppData data = new ThreatAppData();
        data.setName(pkg);
        data.setCategory(threat);
        data.setStatus("installed");
        category.setData(new ArrayList<>(List.of(data)));
        ThreatInfoItem item = new ThreatInfoItem();
        item.setThreatAppData(new ArrayList<>(List.of(category)));
        ThreatAppManager.INSTANCE.updateFromThreatInfo(app, item);
    }

    @Test
    public void reportCountsEachCategoryAndOpensTheExceptionList() {
        Application app = RuntimeEnvironment.getApplication();
        reportInstalled(app, THREAT.TYPE_ITEM_REMOTE_CONTROL.getValue(), "com.example.remote");

        Intent intent = new Intent(app, ThreatAppReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThreatAppReportActivity activity =
                Robolectric.buildActivity(ThreatAppReportActivity.class, intent).setup().get();
        List<ThreatAppItem> rows = new ArrayList<>();
        for (ThreatAppItem row : activity.getItems()) rows.add(row);
        // The report has one row per THREAT entry. The remote-control row counts the one reported
        // app, and the phishing row stays at 0.
        assertEquals(THREAT.getEntries().size(), rows.size());
        assertEquals(1, rows.get(THREAT.TYPE_ITEM_REMOTE_CONTROL.getIndex()).getCount());
        assertEquals(0, rows.get(THREAT.TYPE_ITEM_PHISHING.getIndex()).getCount());

        // exception_app_tv opens the list of all excepted apps.
        activity.findViewById(R.id.exception_app_tv).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreatAppAllExceptionsListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reportCountsAnAppFromAnUnknownSource() {
        Application app = RuntimeEnvironment.getApplication();
        reportInstalled(app, THREAT.TYPE_ITEM_UNIDENTIFIED_INSTALLER.getValue(), "com.example.sideloaded");

        ThreatAppReportActivity activity = Robolectric.buildActivity(ThreatAppReportActivity.class).setup().get();
        // This report is built from a default intent with no extras or flags, and the
        // unidentified-installer row still counts the one app.
        assertEquals(1, activity.getItems().get(THREAT.TYPE_ITEM_UNIDENTIFIED_INSTALLER.getIndex()).getCount());
    }

    /** The remote-control banner's list, when one of the reported apps has been removed since. */
    @Test
    public void remoteDetectionListSkipsAnAppNoLongerInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.remote";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(pi);

        // Only com.example.remote is installed. pkgs lists two names separated by ';', and the one
        // whose package is missing must not become a row, which leaves 1.
        Intent intent = new Intent(app, RemoteDetectionActivity.class).putExtra("pkgs", "com.example.gone;com.example.remote");
        RemoteDetectionActivity activity = Robolectric.buildActivity(RemoteDetectionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.remote_detection_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void unlockingAnExceptionFurtherDownTheListKeepsTheScreen() {
        String category = THREAT.TYPE_ITEM_PHISHING.getValue();
        ArrayList<ThreatAppDetailItem> excepted = new ArrayList<>();
        // Forty excepted apps, App 0 to App 39, make the list long enough to scroll.
        for (int i = 0; i < 40; i++) {
            excepted.add(new ThreatAppDetailItem("App " + i, "com.example.app" + i, true, 1, false, "", 0));
        }
        ThreatAppManager.INSTANCE.getThreatMap().put(category, excepted);
        ThreatAppAllExceptionsListActivity activity =
                Robolectric.buildActivity(ThreatAppAllExceptionsListActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.exception_list);
        // Selecting item 30 and measuring and laying the list out at 320×400 by hand makes it
        // create views around that position. getChildAt(1) is then the second visible row, not the
        // second entry of the list.
        list.setSelection(30);
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);

        list.getChildAt(1).findViewById(R.id.exception_unlock).performClick();
        // Unlocking that one app must leave 39 of the 40 entries.
        assertEquals(39, ThreatAppManager.INSTANCE.getInstalledUnique(category).size());
        // Clearing the map keeps these entries out of other tests.
        ThreatAppManager.INSTANCE.getThreatMap().clear();
    }

    /** An excepted app whose downloaded file is listed before it still shows in the exception list. */
    @Test
    public void exceptionListKeepsAnAppListedAfterItsDownloadedFile() {
        String category = THREAT.TYPE_ITEM_PHISHING.getValue();
        ArrayList<ThreatAppDetailItem> excepted = new ArrayList<>();
        // Both entries carry the same package: the first has an empty name and a file path, and
        // the second is the app itself. getInstalledUnique must still count the app exactly once.
        excepted.add(new ThreatAppDetailItem("", "com.example.app", true, 1, false, "/sdcard/app.apk", 1));
        excepted.add(new ThreatAppDetailItem("App", "com.example.app", true, 1, false, "", 0));
        ThreatAppManager.INSTANCE.getThreatMap().put(category, excepted);
        assertEquals(1, ThreatAppManager.INSTANCE.getInstalledUnique(category).size());
        ThreatAppManager.INSTANCE.getThreatMap().clear();
    }

    /** A file entry opened without a stored record: confirming the delete removes the file. */
    @Test
    public void deletingADetectedFileRemovesIt() throws Exception {
        // A real temporary file is used, so the deletion can be checked with exists().
        File apk = File.createTempFile("threat", ".apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreatAppInfoActivity.class)
                .putExtra("type", 1).putExtra("category", THREAT.TYPE_ITEM_PHISHING.getValue())
                .putExtra("path", apk.getPath());
        ThreatAppInfoActivity activity = Robolectric.buildActivity(ThreatAppInfoActivity.class, intent).setup().get();

        // The delete button asks first. The confirmation is the positive button of the latest
        // dialog, an androidx AlertDialog, and the idle lets the deletion run before exists() is
        // checked.
        activity.findViewById(R.id.info_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
    }
}
