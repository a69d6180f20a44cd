package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shared.V3MobilePlusListener;

/**
 * The certificate manager's V3 start (ActivityBase.V3Starter): the bundled controller binds the
 * app's InternalAppInterfaceService, hands it the intro type and its callback, and tells its
 * listener the engine has started.
 */
@RunWith(RobolectricTestRunner.class)
public class V3MobilePlusCtlTest {

    @Test
    public void startBindsTheAppServiceAndTellsTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        InternalAppInterfaceService svc = Robolectric.buildService(InternalAppInterfaceService.class).create().get();
        // Without this, Robolectric's bindService to this component would never hand back the
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, InternalAppInterfaceService.class), svc.onBind(new Intent()));
        List<String> heard = new ArrayList<>();
        V3MobilePlusCtl ctl = V3MobilePlusCtl.getInstance(app);
        ctl.addListener(new V3MobilePlusListener() {
            public void OnPatchState(boolean patched) { heard.add("patch"); }
            public void OnV3MobilePlusStarted() { heard.add("started"); }
            public void OnV3MobilePlusStatus(int code, String msg) { heard.add("status " + code); }
        });
        // Set before start, so it is in the config handed to the service (checked as INTRO_TYPE
        // 1).
        ctl.setIntroType(1);

        // start returns at once. The connection is delivered on the main looper, which is why it
        // is idled before the listener is checked.
        assertEquals(0, ctl.start(1, "v3plus20-20190315"));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the start is reported; no patch or status event.
        assertEquals(List.of("started"), heard);
        assertTrue(ctl.isConnected("v3plus20-20190315"));
        // Exactly one callback is registered: the controller's own.
        assertEquals(1, InternalAppInterfaceService.getCallbackList().getRegisteredCallbackCount());
        assertEquals(1, InternalAppInterfaceService.getConfig(svc).getInt("INTRO_TYPE"));
    }
}
