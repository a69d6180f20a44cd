/*
 * Checks that an update run whose licence check fails reports the failure to the caller's handler
 * and leaves the stored profile revision and patch URL unchanged. It also checks that a null
 * profile version is not treated as newer. The first test starts SmartUpdateMgr with a main-looper
 * Handler, then pumps Robolectric's paused main looper until the result message arrives.
 */
package com.telsarix.v3mobileplus.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The update run starts with the licence check at the auth server (address from the encrypted ams.dsr); when it does not pass, nothing is updated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartUpdateMgrTest {

    @Test
    public void updateStopsWhenLicenceCheckFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Handler hand the result back, because a captured
        // local must be effectively final.
        final UpdateResult[] got = new UpdateResult[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 1 carry an UpdateResult; any other message is ignored.
                if (msg.what == 1) got[0] = (UpdateResult) msg.obj;
            }
        };
        SmartUpdateMgr mgr = SmartUpdateMgr.getInstance(app);
        // An empty licence is refused at once with -1, so no run starts. The non-empty licence
        // returns 0, and that run's outcome arrives later through the handler.
        assertEquals(-1, mgr.startUpdate(handler, "", "com.example.partner"));
        assertEquals(0, mgr.startUpdate(handler, "V3M-TEST-LICENCE", "com.example.partner"));
        // Messages posted to the paused main looper run only when it is idled, so the loop sleeps
        // and idles for up to 20 seconds. If no result comes in that time, got[0] stays null and
        // the assertions below fail.
        long end = System.currentTimeMillis() + 20000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The echoed licence ties the result to this request; the failure is result -1, error type
        // 1 and code 105.
        assertEquals("V3M-TEST-LICENCE", got[0].getLicense());
        assertEquals(-1, got[0].getResult());
        assertEquals(1, got[0].getErrorType());
        assertEquals(105, got[0].getErrorCode());
        // Profile revision still at its default 0 and no patchurl stored show that nothing was
        // updated.
        assertEquals(0, new PreferenceMgr(app).getIntValue("profilerevision", 0));
        assertNull(new PreferenceMgr(app).getStringValue("patchurl", null));
    }

    /** An auth reply without a profile version (every field may be null) means no newer profile, not a crash of the update thread. */
    @Test
    public void missingProfileVersionIsNotNewer() {
        assertFalse(SmartUpdateFileList.isNewProfileVersion(RuntimeEnvironment.getApplication(), null));
    }
}
