package com.telsarix.enginesdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An engine update run and a licence authentication go through the updater's task manager to the
 * licence server, whose stand-in refuses every licence: the run ends with an error and no file is
 * downloaded or copied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineUpdateLicenceTest {

    static class Result implements UpdateCallback2 {
        final CountDownLatch done = new CountDownLatch(1);
        int rc = 1;
        Object info;
        boolean applied;
        public void prepare() { }
        public int apply(int rc) { applied = true; return rc; }
        public void onProgress(int percent, int stage, int d, int td, int c, int tc) { }
        public void onResult(int rc) { }
        public void onResult(int rc, Object info) { this.rc = rc; this.info = info; done.countDown(); }
        public void onRetry(int rc) { }
        public void onCancelled(int rc) { }
    }

    @Test
    public void updateAndAuthenticationStopOnTheRefusedLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateTaskManager manager = new UpdateTaskManager();

        Result update = new Result();
        UpdateConfig config = new UpdateConfig.Builder(app).setOriginalRequestor(app.getPackageName()).build();
        assertEquals(0, manager.startUpdate(app.getFilesDir().getPath(), config, update));
        assertTrue(update.done.await(20, TimeUnit.SECONDS));
        // the licence server refused the update (-1033); the updater then reports it as -3017
        assertEquals(-3017, update.rc);
        LicenseInfo info = (LicenseInfo) update.info;
        assertEquals(0, info.getDownloadCount());
        assertEquals(0, info.getCopyCount());

        Result auth = new Result();
        AuthParams params = new AuthParams.Builder().setLicenseNum("1234-5678-9012")
                .setProfileDirPath(app.getFilesDir().getPath()).setTimeOutValue(5000L).build();
        assertEquals(0, manager.startAuthentication(params, auth));
        assertTrue(auth.done.await(20, TimeUnit.SECONDS));
        assertEquals(-1033, auth.rc);
        assertEquals(-1033, ((AuthResult) auth.info).authResult);
        assertFalse(auth.applied);
    }
}
