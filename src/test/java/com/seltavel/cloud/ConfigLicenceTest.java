package com.seltavel.cloud;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

/** The cloud store's licence check (Client.init) stays in force. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigLicenceTest {

    @Test
    public void licenceSettingsTheCoreDoesNotAcceptAreRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("Cloud NPKI customer ID", "customer");
        meta.putString("Cloud NPKI API key", "key");
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        assertFalse(new com.seltavel.cloud.Config(app, false).hasValidLicense());
    }
}
