/*
 * Walks the first-run flow under Robolectric. The launcher activity starts the permission notice
 * for a result, the notice's Confirm result is handed back, and the launcher then starts the
 * agreement screen. Taps are sent as touch events at each view's centre through the window's decor
 * view, so hit-testing and click listeners run as they would on a screen. After Confirm, the test
 * polls the local PushAgreeStandInServer for the body carrying the EULA agreement, then polls the
 * app for the completion dialog. It idles the main looper between sleeps because the sending work
 * runs off the test thread.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.telsarix.standin.PushAgreeStandInServer;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.initialize.permissionsetting.PermissionSettingActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The first-run agreement is saved and the push agreement sent by its worker (WorkManager as the
 * program initialises it). The rows and Confirm take a user's taps (touches at their place on the
 * screen); the all-agree box ticks every box, its row unticks them again.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaPushSettingActivityKtTest {
    /**
     * These are the five agreement boxes that the all-agree box sets and clears together.
     */
    private static final int[] BOXES = {R.id.agree_eula_chk, R.id.agree_push_info_ckb, R.id.agree_push_ad_ckb, R.id.agree_privacy_ckb, R.id.agree_third_ckb};

    @Test
    public void tappedRowsAndConfirmSaveAgreementAndWorkerSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the server when the test ends, even after a failed assertion.
        // Its bodies list collects every request it receives.
        try (PushAgreeStandInServer server = PushAgreeStandInServer.forDevice(app, "first-run-device")) {
            // Fresh install: the launcher opens the permission notice, whose Confirm leads on to the agreement.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The launcher started the notice for a result, so the notice is read from the
            // for-result queue rather than the plain started-activity queue.
            ShadowActivity.IntentForResult notice = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(PermissionSettingActivity.class.getName(), notice.intent.getComponent().getClassName());
            Activity permissions = Robolectric.buildActivity(PermissionSettingActivity.class, notice.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            tap(permissions, R.id.btn_permission_confirm);
            assertTrue(permissions.isFinishing());
            // This hands the notice's own result code and intent back to the launcher, as the
            // system would once the notice finishes. That is what leads the launcher to start the
            // agreement screen.
            shadowOf(main).receiveResult(notice.intent, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            Intent agreement = shadowOf(main).getNextStartedActivity();
            assertEquals(EulaPushSettingActivityKt.class.getName(), agreement.getComponent().getClassName());
            EulaPushSettingActivityKt activity = Robolectric.buildActivity(EulaPushSettingActivityKt.class, agreement).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirm starts disabled while no box is ticked.
            assertFalse(activity.findViewById(R.id.btn_layout).isEnabled());

            // Tapping the all-agree box ticks all five boxes.
            tap(activity, R.id.all_agree_eula_ckb);
            for (int id : BOXES) assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
            // Tapping the all-agree label clears all five again.
            tap(activity, R.id.all_agree_tv);
            for (int id : BOXES) assertFalse(((CheckBox) activity.findViewById(id)).isChecked());

            // Ticks the EULA, push-info and privacy boxes through their rows and leaves the ad and
            // third-party boxes clear; this set is enough to enable Confirm.
            tap(activity, R.id.agree_eula_layout);
            tap(activity, R.id.agree_push_info_layout);
            tap(activity, R.id.agree_privacy_layout);
            assertTrue(activity.findViewById(R.id.btn_layout).isEnabled());
            tap(activity, R.id.btn_layout);

            // The agreement is already stored when the tap returns, before the polling for the
            // send begins.
            assertTrue(AgreementStorage.isAgreed(app));
            // The launcher has already resent the stored (empty) choices; the worker's body is the one agreeing to the EULA.
            List<String> sent = new ArrayList<>();
            // Polls up to 100 rounds of 50 ms, about 5 seconds, and stops at the first round that
            // finds a matching body; bodies without the EULA agreement are skipped.
            for (int i = 0; i < 100 && sent.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                for (String b : server.bodies) if (b.contains("{\"name\":\"EulaAgree\",\"agree\":\"Y\"}")) sent.add(b);
            }
            // Exactly one matching body is expected, so a second matching send received in that
            // round fails here.
            assertEquals(1, sent.size());
            String body = sent.get(0);
            assertTrue(body, body.contains("{\"name\":\"NewsInfo\",\"agree\":\"Y\"}"));
            // The ad box was left clear, so it goes out as "N" while the ticked boxes go out as
            // "Y".
            assertTrue(body, body.contains("{\"name\":\"EventAd\",\"agree\":\"N\"}"));
            assertTrue(body, body.contains("{\"name\":\"EulaPrivAgree\",\"agree\":\"Y\"}"));

            Intent complete = null;
            // Polls again, up to about 5 seconds, for the completion dialog to be started.
            for (int i = 0; i < 100 && complete == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                complete = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(EulaPushSettingCompleteDialogActivity.class.getName(), complete.getComponent().getClassName());
            // The default "N" makes this fail if the key was never written.
            assertEquals("Y", new PreferenceStore().getString(app, "KEY_NEWSINFO_AGREEMENT", "N"));
            assertTrue(AgreementStorage.isPrivacyEulaAgreed(app));

            Activity done = Robolectric.buildActivity(EulaPushSettingCompleteDialogActivity.class, complete).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the dialog finishes the dialog and also the agreement screen behind it.
            tap(done, R.id.text_push_alert_confirm);
            assertTrue(done.isFinishing());
            assertTrue(activity.isFinishing());
        }
    }

    /** A finger's tap at the middle of the view, dispatched to the window as the screen would. */
    private static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        int[] at = new int[2];
        // getLocationInWindow gives the view's top-left corner in window coordinates, which the
        // decor view's dispatch uses. Adding half the width and height aims at the centre: a
        // 300x100 view at (0, 400) is tapped at (150, 450).
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event comes 50 ms after DOWN at the same spot, which makes a short tap rather
        // than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click handler and any posted UI updates run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
