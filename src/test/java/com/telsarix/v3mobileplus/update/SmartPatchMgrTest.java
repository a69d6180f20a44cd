package com.telsarix.v3mobileplus.update;

import static org.junit.Assert.assertEquals;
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

/** The patch check needs the patch URL that only a passed licence check stores; without it, or with its server out of reach, it reports the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartPatchMgrTest {

    private UpdateResult check(Application app) throws Exception {
        final UpdateResult[] got = new UpdateResult[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) got[0] = (UpdateResult) msg.obj;
            }
        };
        assertEquals(0, new SmartPatchMgr(app).startPatchFileCheck(handler));
        long end = System.currentTimeMillis() + 20000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void patchCheckReportsMissingAuthAndUnreachableServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateResult noAuth = check(app);
        assertEquals(-1, noAuth.getResult());
        assertEquals(3, noAuth.getErrorType());
        assertEquals(300, noAuth.getErrorCode());

        new PreferenceMgr(app).setStringValue("patchurl", "http://patch.example/ahnpatch.ui");
        UpdateResult offline = check(app);
        assertEquals(-1, offline.getResult());
        assertEquals(301, offline.getErrorCode());
    }
}
