package com.seltavel.cloud;

import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

/** The cloud certificate store's licence check stays in force: Client.init refuses to start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientLicenceTest {

    @Test
    public void clientInitRefusesALicenceTheCoreDoesNotAccept() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("Cloud NPKI customer ID", "customer");
        meta.putString("Cloud NPKI API key", "key");
        // The customer ID and API key are set as meta-data on the app's own package info, where
        // Client.init reads them.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        // These values are not a licence the core accepts, so init must throw instead of starting.
        assertThrows(InvalidLicenseException.class, () -> new Client().init(app));
    }
}
