package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The engine SDK is initialized with a licence key; without a genuine, signed engine package and a
 * licence the server accepts, it stays uninitialized and a scan request is refused (-17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineLicenceTest {

    @Test
    public void scanIsRefusedWhenTheEngineCannotBeLicensedOrVerified() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            SDKManager.initialize(app, "1234-5678-9012");
            fail("the SDK must not initialize");
        } catch (Exception refused) {
            // the updater engine (its files, integrity check, then licence) refused it
        }
        try {
            SDKManager.getInstance();
            fail("no SDK instance after a refusal");
        } catch (IllegalStateException expected) {
        }
        assertEquals(-17, SDKManager.ensureEngineReady(app));
        // the app's way to the engines gets none: no AV scan, no root check
        assertNull(AntivirusHelper.getEngine(app, SDKManager.ENGINE_AV));
        assertNull(AntivirusHelper.getEngine(app, SDKManager.ENGINE_RC));
    }
}
