package com.telsarix.mobilecommon.Firewall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.standin.ShadowFWEngInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;

/** The user's white list, saved as the settings screen saves it, is what the firewall service loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirewallWhiteListTest {

    @Test
    public void savedWhiteListIsLoadedByFirewallService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The files directory is created first so the write has a folder to go into.
        new File(InternalManager.getAppDataDir(app) + "/files").mkdirs();
        String userList = InternalManager.getAppDataDir(app) + "/files/" + FirewallCommon.USER_DEFINED_WL;
        FWEngInterface eng = new FWEngInterface(app);
        // The list is read back first, so a failure here points at the file and not at the
        // service.
        eng.WriteWhitelists(userList, new String[] {"com.example.chat", "com.example.bank"});
        assertArrayEquals(new String[] {"com.example.chat", "com.example.bank"}, eng.ReadWhitelists(userList));

        ServiceController<FirewallService> service = Robolectric.buildService(FirewallService.class,
                new Intent(app, FirewallService.class).putExtra(FirewallCommon.OP, FirewallCommon.OP_START_SERVICE));
        service.create().startCommand(0, 1);
        // The service may finish loading after startCommand returns, so poll every 50 ms for up to
        // 10 s until both entries are in.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowFWEngInterface.loadedWhitelist().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(2, ShadowFWEngInterface.loadedWhitelist().size());
        assertTrue(ShadowFWEngInterface.loadedWhitelist().contains("com.example.bank"));

        // Destroying the service must empty the loaded list; the next assertion checks exactly
        // that.
        service.destroy();
        assertTrue(ShadowFWEngInterface.loadedWhitelist().isEmpty());
    }
}
