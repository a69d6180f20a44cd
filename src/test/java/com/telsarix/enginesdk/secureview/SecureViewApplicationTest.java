/*
 * Creates SecureViewApplication the way the framework creates a manifest application, then checks
 * that SecureViewManager recognizes the started instance.
 */
package com.telsarix.enginesdk.secureview;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Instrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An app that names SecureViewApplication as its application in the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureViewApplicationTest {

    @Test
    public void theFrameworkCreatesAndStartsItAsTheManifestApplication() throws Exception {
        // Instrumentation.newApplication instantiates the class and attaches the given base
        // context, as the framework does before onCreate.
        Application app = Instrumentation.newApplication(SecureViewApplication.class,
                RuntimeEnvironment.getApplication().getBaseContext());
        // onCreate runs explicitly because newApplication does not call it.
        app.onCreate();

        assertTrue(SecureViewManager.getInstance().isSecureViewApplication(app));
    }
}
