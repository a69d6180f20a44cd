package com.telsarix.v3mobileplus.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.antivirus.V3MPlusAVRTSResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** The real-time scan alert in the status bar opens the legacy result screen, which lists the detected installed app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealTimeScanAlertTest {

    @Test
    public void alertOpensResultScreenListingDetection() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.infected";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // The package is registered with the package manager so the detection points to an
        // installed app.
        shadowOf(app.getPackageManager()).installPackage(pi);
        ArrayList<AVDetectedItem> found = new ArrayList<>();
        found.add(new AVDetectedItem(1, 1, 0, 7, 0, "Android-Trojan/EicarTest", "com.example.infected", "/data/app/infected.apk"));
        // Create the internal files folder first so rts.lst has somewhere to be written.
        new File(InternalManager.getInternalFilesPath(app, "/files/")).mkdirs();
        // Exactly one detection is saved, so the result list must show exactly one row.
        new AVScanInfoData(app).saveArrayToFile(found, "rts.lst");

        UTUIMessageManager.showNotificationOnStatusBar(app, UTCommonValue.NOTIFICATION_ID_AV, "1 threat", null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under V3M_PLUS_AV_STATUS_BAR_ID, not the NOTIFICATION_ID_AV
        // passed in, so it is looked up by that id.
        Notification alert = shadowOf(nm).getNotification(UTUIMessageManager.V3M_PLUS_AV_STATUS_BAR_ID);
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent opened = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(V3MPlusAVRTSResultActivity.class.getName(), opened.getComponent().getClassName());

        V3MPlusAVRTSResultActivity screen = Robolectric.buildActivity(V3MPlusAVRTSResultActivity.class, opened).setup().get();
        assertEquals(1, ((ListView) screen.findViewById(R.id.scanResultList)).getAdapter().getCount());
    }
}
