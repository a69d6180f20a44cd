/*
 * Tests, under Robolectric, the two partner WebView screens, ExternalWebViewActivity and
 * TitleWebViewActivity, each started with TITLE and URL extras. Each test builds its own activity
 * through setup() and then reads the screen's state from Robolectric's WebView shadow: the last
 * URL passed to loadUrl, the WebViewClient it installed and its registered JavaScript interfaces.
 * Navigation is driven by calling the installed client's callbacks directly instead of loading
 * real pages, so each check runs synchronously.
 */
package com.velvatra.betterLib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The partner SDK's WebView screens, started with the extras the partner page passes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BetterLibWebViewTest {

    @Test
    public void externalPageShowsItsTitleLoadsItsUrlAndClosesOnClose() {
        // The TITLE and URL extras are the values the assertions below expect to see reflected in
        // the title view and the WebView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalWebViewActivity.class)
                .putExtra("TITLE", "Partner").putExtra("URL", "https://partner.example/page");
        // setup() drives the activity through create, start, resume and visible, so its layout is
        // inflated and its first load issued before anything is checked.
        ActivityController<ExternalWebViewActivity> c = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup();
        ExternalWebViewActivity a = c.get();

        assertEquals("Partner", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        // The shadow loads nothing; it only records the last URL given to loadUrl, and that
        // recorded URL is what is compared.
        assertEquals("https://partner.example/page", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        // performClick runs the close button's listener at once, and isFinishing turns true only
        // once finish() has been called on the activity.
        a.findViewById(R.id.button_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void titledPageLoadsItsUrlUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleWebViewActivity.class)
                .putExtra("TITLE", "Notice").putExtra("URL", "https://partner.example/notice");
        TitleWebViewActivity a = Robolectric.buildActivity(TitleWebViewActivity.class, intent).setup().get();

        // This screen shows its title in the support action bar, not in a TextView, so the title
        // is read from getSupportActionBar.
        assertEquals("Notice", a.getSupportActionBar().getTitle().toString());
        assertEquals("https://partner.example/notice", shadowOf((WebView) a.findViewById(R.id.mainweb)).getLastLoadedUrl());
    }

    @Test
    public void externalPageOpensAnAppLinkInThatApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalWebViewActivity.class)
                .putExtra("TITLE", "Partner").putExtra("URL", "https://partner.example/page");
        ExternalWebViewActivity a = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.web_view);

        // Calls the installed client as WebView would for a navigation; the intent: URL carries
        // the target scheme partnerpay and the package com.partner.pay in its fragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=partnerpay;package=com.partner.pay;end");

        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("partnerpay://pay", started.getDataString());
        assertEquals("com.partner.pay", started.getPackage());
    }

    @Test
    public void externalPageBridgeIsNotGivenToAnotherSite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalWebViewActivity.class)
                .putExtra("TITLE", "Partner").putExtra("URL", "https://partner.example/page");
        ExternalWebViewActivity a = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.web_view);

        // A link to another host is expected to load in the same view, as the next assertion
        // shows, but without the bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");

        assertEquals("https://other.example/", shadowOf(web).getLastLoadedUrl());
        // getJavascriptInterface returns null when no object is currently registered under the
        // name BetterNative.
        assertNull(shadowOf(web).getJavascriptInterface("BetterNative"));

        // back on the partner's page, its bridge is there again
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://partner.example/page", null);
        // Once the partner's own URL starts loading again, onPageStarted must register the bridge
        // anew.
        assertNotNull(shadowOf(web).getJavascriptInterface("BetterNative"));
    }

    @Test
    public void newWindowLinksLoadInTheScreensOwnView() {
        // no screen makes a window for the page, so a new-window request must stay in its view
        Intent titled = new Intent(RuntimeEnvironment.getApplication(), TitleWebViewActivity.class)
                .putExtra("TITLE", "Notice").putExtra("URL", "https://partner.example/notice");
        TitleWebViewActivity t = Robolectric.buildActivity(TitleWebViewActivity.class, titled).setup().get();
        Intent external = new Intent(RuntimeEnvironment.getApplication(), ExternalWebViewActivity.class)
                .putExtra("TITLE", "Partner").putExtra("URL", "https://partner.example/page");
        ExternalWebViewActivity e = Robolectric.buildActivity(ExternalWebViewActivity.class, external).setup().get();

        // With multiple-window support off, WebView opens target=_blank links in the current view
        // instead of asking the client to create a window.
        assertFalse(((WebView) t.findViewById(R.id.mainweb)).getSettings().supportMultipleWindows());
        assertFalse(((WebView) e.findViewById(R.id.web_view)).getSettings().supportMultipleWindows());
    }
}
