package com.telsarix.v3mobileplus.initialize;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TermsDetailTest {
    /** A terms page opens on its content id, in the device language, with the caller's extra parameters. */
    @Test
    public void loadsTheTermsPageOfItsContentId() {
        // The lang parameter is the default locale's country, so US is fixed here. Another locale
        // changes the expected URL.
        java.util.Locale.setDefault(java.util.Locale.US);
        // The content id "08" becomes the last path segment. The extra string is appended as is,
        // leading "&" included, after the device parameter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EulaPushSettingDetailActivity.class)
                .putExtra("EXTRA_KEY_TITLE", R.string.VMP_EULA_DES_TTL01)
                .putExtra("EXTRA_KEY_CONTENTS", "08")
                .putExtra("EXTRA_KEY_ETC", "&client=bank");
        EulaPushSettingDetailActivity activity = Robolectric.buildActivity(EulaPushSettingDetailActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.push_setting_detail);
        assertEquals("https://web.example/android/term/08?lang=US&device=Android&client=bank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.VMP_EULA_DES_TTL01), activity.getSupportActionBar().getTitle().toString());
    }
}
