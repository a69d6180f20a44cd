package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.telsarix.standin.PushAgreeStandInServer;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.RemoteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1 of issue 4: the first-run agreement is saved and the push agreement sent by its worker. */
@RunWith(RobolectricTestRunner.class)
public class EulaPushSettingActivityKtTest {

    @Test
    public void confirmSavesAgreementAndWorkerSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).setExecutor(Runnable::run).setTaskExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "first-run-device");
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);

        try (PushAgreeStandInServer server = new PushAgreeStandInServer()) {
            RemoteUtil.INSTANCE.setServerUrl(server.url());
            ActivityController<EulaPushSettingActivityKt> controller = Robolectric.buildActivity(EulaPushSettingActivityKt.class).setup();
            EulaPushSettingActivityKt activity = controller.get();
            assertFalse(activity.findViewById(R.id.btn_layout).isEnabled());

            activity.findViewById(R.id.agree_eula_layout).performClick();
            activity.findViewById(R.id.agree_push_info_layout).performClick();
            activity.findViewById(R.id.agree_privacy_layout).performClick();
            assertTrue(activity.findViewById(R.id.btn_layout).isEnabled());
            activity.findViewById(R.id.btn_layout).performClick();

            assertTrue(AgreementStorage.isAgreed(app));
            for (int i = 0; i < 100 && server.bodies.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, server.bodies.size());
            String body = server.bodies.get(0);
            assertTrue(body, body.contains("{\"name\":\"NewsInfo\",\"agree\":\"Y\"}"));
            assertTrue(body, body.contains("{\"name\":\"EventAd\",\"agree\":\"N\"}"));
            assertTrue(body, body.contains("{\"name\":\"EulaPrivAgree\",\"agree\":\"Y\"}"));

            Intent complete = null;
            for (int i = 0; i < 100 && complete == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                complete = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(EulaPushSettingCompleteDialogActivity.class.getName(), complete.getComponent().getClassName());
            assertEquals("Y", new PreferenceStore().getString(app, "KEY_NEWSINFO_AGREEMENT", "N"));
            assertTrue(AgreementStorage.isPrivacyEulaAgreed(app));
        }
    }
}
