/*
 * Tests the firewall screen's user whitelist, a file named userdefined_wl.dat under the app's
 * files directory that FWEngInterface reads and writes. The first test seeds the list with one
 * installed and one missing package. It checks that the screen counts only the installed one and
 * writes the pruned list back on pause. The second test holds the background app-list load until
 * the screen has been destroyed, then runs it.
 */
package com.telsarix.v3mobileplus.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.telsarix.mobilecommon.Firewall.FWEngInterface;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The firewall settings screen keeps the allowed apps that are still installed and saves its list on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FWSettingScreenTest {

    @Test
    public void screenSavesWhiteListOfInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.chat";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // Only the chat package is installed, and the removed package never is.
        shadowOf(app.getPackageManager()).installPackage(pi);
        // mkdirs creates the files directory so WriteWhitelists has somewhere to write.
        new File(InternalManager.getAppDataDir(app) + "/files").mkdirs();
        String userList = InternalManager.getAppDataDir(app) + "/files/userdefined_wl.dat";
        FWEngInterface eng = new FWEngInterface(app);
        eng.WriteWhitelists(userList, new String[] {"com.example.chat", "com.example.removed"});

        ActivityController<V3MPlusFWSettingActivity> screen = Robolectric.buildActivity(V3MPlusFWSettingActivity.class).setup();
        // The count is 1 because the package that is not installed is dropped.
        assertEquals("1", ((TextView) screen.get().findViewById(R.id.allowedAppCount)).getText().toString());

        // The list is saved on pause; reading it straight after shows the list written back
        // without the missing package.
        screen.pause();
        assertArrayEquals(new String[] {"com.example.chat"}, eng.ReadWhitelists(userList));
    }

    @Test
    public void leavingWhileTheAppListLoadsDoesNotCrash() {
        List<Runnable> loads = new ArrayList<>();
        // overrideExecutor queues each AsyncTask's Runnable instead of running it, so the load
        // waits for the loop below.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the list load runs when the test says
        ActivityController<V3MPlusFWSettingActivity> screen = Robolectric.buildActivity(V3MPlusFWSettingActivity.class).setup();

        screen.pause().stop().destroy(); // the user leaves before the app list has loaded
        // The held loads run only after destroy; the test passes if neither they nor the idle
        // throw.
        for (Runnable load : loads) {
            load.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
