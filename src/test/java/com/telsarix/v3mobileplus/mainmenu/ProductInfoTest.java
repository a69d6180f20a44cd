package com.telsarix.v3mobileplus.mainmenu;

import android.app.Application;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainmenu.productinfo.V3MPlusProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * This screen needs nothing from V3MPApplication's startup, so a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductInfoTest {
    /** The version screen shows the app version ("name(Build code)") and the engine versions (stored or "N/A"). */
    @Test
    public void showsAppAndEngineVersions() {
        V3MPlusProductInfoActivity activity = Robolectric.buildActivity(V3MPlusProductInfoActivity.class).setup().get();
        String app = ((TextView) activity.findViewById(R.id.product_info_pro_ver)).getText().toString();
        String engine = ((TextView) activity.findViewById(R.id.product_info_engine_ver)).getText().toString();
        // The shown text is the failure message, so a failing run prints what the screen actually
        // read.
        assertTrue(app, app.startsWith("App version: ") && app.contains("(Build "));
        // Only the prefix is checked, since the rest is either a stored version or "N/A".
        assertTrue(engine, engine.startsWith("Engine version: "));
        assertTrue(V3MPlusProductInfoActivity.isShowing);
    }
}
