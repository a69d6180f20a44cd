/*
 * Follows the consent screens from MainActivity to the privacy document and its withdrawal sheet.
 * Both tests mark the privacy EULA agreed through AgreementStorage before any activity is built.
 * The first test reaches the list through MainActivity.requestAction after draining the intents
 * queued at launch, then builds each next screen from the intent the previous one started. The
 * second opens TermsConsentDetailsActivity directly with EXTRA_KEY_CONTENTS "06" and checks what
 * happens when the withdrawal is confirmed.
 */
package com.telsarix.v3mobileplus.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.component.CommonDialogActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consent list (web main action 15) and its privacy document with the withdrawal link. */
@RunWith(RobolectricTestRunner.class)
public class TermsConsentListActivityTest {

    @Test
    public void listOpensPrivacyDocumentWhoseWithdrawalAsks() {
        Application app = RuntimeEnvironment.getApplication();
        AgreementStorage.setPrivacyEulaAgreed(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start itself opened
        }
        // requestAction is called statically, with no activity passed. The idle lets the started
        // intent reach the queue, so the list can be built from it.
        MainActivity.requestAction(15, null);
        shadowOf(Looper.getMainLooper()).idle();

        TermsConsentListActivity list = Robolectric.buildActivity(TermsConsentListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.TEMRS_ALL_TTL01), list.getSupportActionBar().getTitle());
        list.findViewById(R.id.img_privacy_agree_detail).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(TermsConsentDetailsActivity.class.getName(), detail.getComponent().getClassName());

        TermsConsentDetailsActivity details = Robolectric.buildActivity(TermsConsentDetailsActivity.class, detail).setup().get();
        assertEquals(app.getString(R.string.SET_TERMS_TXT02), details.getSupportActionBar().getTitle());
        WebView page = details.findViewById(R.id.push_setting_detail);
        // The WebView's last loaded URL must point at document 06 under /term/, which ties the
        // page to the document key the list passed on.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/term/06?"));
        View withdraw = details.findViewById(R.id.agree_withdrawal_tv);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        withdraw.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The withdrawal sheet is found by its fragment tag "bottomDialog". The idle after the
        // click is what lets the fragment transaction run before the lookup.
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("bottomDialog");
        assertNotNull("the withdrawal sheet did not open", sheet);
    }

    @Test
    public void withdrawalThatCannotBeSentSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        AgreementStorage.setPrivacyEulaAgreed(app, true);
        Intent detail = new Intent(app, TermsConsentDetailsActivity.class).putExtra("EXTRA_KEY_CONTENTS", "06");
        TermsConsentDetailsActivity details = Robolectric.buildActivity(TermsConsentDetailsActivity.class, detail).setup().get();
        details.findViewById(R.id.agree_withdrawal_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("bottomDialog");
        sheet.requireView().findViewById(R.id.btn_second).performClick(); // no Google services: the request is not sent
        shadowOf(Looper.getMainLooper()).idle();

        // The outcome is reported by starting CommonDialogActivity, so the test reads the started
        // intent rather than a dialog or a toast.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertNotNull("no feedback for the unsent withdrawal", next);
        assertEquals(CommonDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
