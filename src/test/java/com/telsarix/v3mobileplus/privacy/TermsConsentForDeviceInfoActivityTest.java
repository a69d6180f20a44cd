/*
 * Exercises TermsConsentForDeviceInfoActivity, opened here with the extras from 4 and type 3, and
 * the ThirdPartyConsentController singleton behind it. The UI tests click through the screen and
 * read the started intents and toasts. The server tests open a PushAgreeStandInServer for the
 * device "consent-device" in try-with-resources, so it is closed even when an assertion fails, and
 * then check the request bodies it recorded. The controller tests reset V3MPApplication's static
 * database field first, so consent rows from earlier tests cannot change the result.
 */
package com.telsarix.v3mobileplus.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.igaworks.dfinery.internal.callback.ResultCallback;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.telsarix.database.entity.ThirdPartyConsentData;
import com.telsarix.standin.PushAgreeStandInServer;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/**
 * The device-info consent screen gates its agree button on the privacy box. Agreeing
 * saves the consent with the app's server and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsConsentForDeviceInfoActivityTest {

    @Test
    public void privacyBoxEnablesAgreeAndArrowOpensTerms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsConsentForDeviceInfoActivity.class)
                .putExtra("from", 4).putExtra("type", 3);
        TermsConsentForDeviceInfoActivity activity = Robolectric.buildActivity(TermsConsentForDeviceInfoActivity.class, intent).setup().get();

        // The agree button starts disabled, and one click on the privacy row is enough to enable
        // it.
        assertFalse(activity.findViewById(R.id.agree_button).isEnabled());
        activity.findViewById(R.id.privacy_layout).performClick();
        assertTrue(activity.findViewById(R.id.agree_button).isEnabled());

        // The detail arrow opens the terms viewer, and the document it shows is chosen by the
        // EXTRA_KEY_CONTENTS extra, here "06".
        activity.findViewById(R.id.img_privacy_detail).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(EulaPushSettingDetailActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("06", terms.getStringExtra("EXTRA_KEY_CONTENTS"));
    }

    @Test
    public void agreeSavesConsentAndSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (PushAgreeStandInServer server = PushAgreeStandInServer.forDevice(app, "consent-device")) {
            Intent intent = new Intent(app, TermsConsentForDeviceInfoActivity.class).putExtra("from", 4).putExtra("type", 3);
            TermsConsentForDeviceInfoActivity activity = Robolectric.buildActivity(TermsConsentForDeviceInfoActivity.class, intent).setup().get();
            // Agreeing to everything through total_agree ticks the boxes the agree button needs,
            // so the button's click goes on to send the consent.
            activity.findViewById(R.id.total_agree).performClick();
            activity.findViewById(R.id.agree_button).performClick();

            // The save completes asynchronously. The loop waits up to 100 rounds of 50 ms (5 s),
            // idling the main looper so the posted reply can finish the activity.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            // Exactly one request must reach each list the server keeps, bodies and thirdBodies,
            // so a repeated or skipped send fails here.
            assertEquals(1, server.bodies.size());
            assertEquals(1, server.thirdBodies.size());
            assertEquals("Your consent has been saved.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void agreedCustomerCountsAsAgreed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", null); // a fresh database
        // A single consent record with customer code BANK01 and version "1" is stored locally;
        // isAgreed below is asked about that same code and version.
        ThirdPartyConsentData bank = new ThirdPartyConsentData();
        bank.setCustomerCode("BANK01");
        bank.setNameKr("Bank");
        bank.setNameEn("Bank");
        bank.setArsNumber("15880000");
        bank.setCustomerVersion("1");
        bank.setClientType(4);
        new DataAccessFacade().insertConsent(bank);
        try (PushAgreeStandInServer server = PushAgreeStandInServer.forDevice(app, "consent-device")) {
            // The callback ignores both outcomes and nothing waits on it, so the check below
            // expects the agreement to be recorded by the time the server is closed.
            ThirdPartyConsentController.INSTANCE.agreeAllThirdParty(app, new ResultCallback() {
                @Override public void onComplete() {}
                @Override public void onFailure(int errorCode, String message) {}
            });
        }
        assertTrue(ThirdPartyConsentController.INSTANCE.isAgreed("BANK01", "1"));
    }

    @Test
    public void refusedCustomerListDoesNotCountAsAgreed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", null); // a fresh database
        try (PushAgreeStandInServer server = PushAgreeStandInServer.forDevice(app, "consent-device")) {
            // The stand-in has no /customer/list, so the server answers 404.
            Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2<Object, Continuation<? super Object>, Object>)
                    (scope, c) -> ThirdPartyConsentController.INSTANCE.checkThirdPartyAgreeForWithServer(app, (Continuation) c));
            // runBlocking above lets Java call the suspend function by passing it the lambda's
            // Continuation. -1 is the result the test expects when the customer list cannot be
            // fetched.
            assertEquals(-1, result);
        }
    }
}
