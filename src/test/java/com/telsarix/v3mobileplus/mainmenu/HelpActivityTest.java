package com.telsarix.v3mobileplus.mainmenu;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainmenu.userguide.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plain Application keeps V3MPApplication's startup out of this screen, and the "ko" qualifier
 * selects Korean resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "ko")
public class HelpActivityTest {
    /** The help screen opened on a page (web main type-2 links, deep links) loads that page. */
    @Test
    public void opensTheGivenPage() {
        // The default locale is set as well, because code reading Locale.getDefault() does not
        // follow the resource qualifiers.
        java.util.Locale.setDefault(java.util.Locale.KOREAN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("extra_url", "https://help.vendor.example/page.html");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://help.vendor.example/page.html", shadowOf(webView).getLastLoadedUrl());
        // Once set up, the screen marks itself active through a static flag.
        assertEquals(true, HelpActivity.isActive);
    }
}
