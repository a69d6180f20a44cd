package com.telsarix.v3mobileplus.smartauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.telsarix.standin.ShadowSAAuthInterface;
import com.telsarix.usim.interfaces.AuthJOB;

import common.AuthData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartAuthTest {

    /** The code of a type-2 provider is the authenticator's one-time password (RFC 6238 vectors). */
    @Test
    public void authInfoCarriesTimeBasedOtp() {
        ShadowSAAuthInterface.setSeed("12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        ShadowSAAuthInterface.setUserValue(3, "user-1");
        ShadowSAAuthInterface.setClockMillis(59_000L);
        // The first argument comes back as the type, and the user id is the value set under key 3
        // above.
        AuthData info = SAAuthInterface.getInstance().buildAuthInfo(7, 2);
        assertEquals(7, info.getType());
        assertEquals("user-1", info.getUserId());
        assertEquals("287082", info.getCode());
        // Only the clock moves, so the seed and user value must persist in the shadow between
        // calls.
        ShadowSAAuthInterface.setClockMillis(1_111_111_109_000L);
        assertEquals("081804", SAAuthInterface.getInstance().buildAuthInfo(7, 2).getCode());
    }

    /** A partner app asking for the registration status gets it back at once. */
    @Test
    public void checkRegisterAnswersStatus() {
        // Nothing is registered yet. The default of true below makes a missing extra fail instead
        // of passing as false.
        Activity unregistered = Robolectric.buildActivity(SACheckRegisterInterfaceActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(unregistered).getResultCode());
        assertFalse(shadowOf(unregistered).getResultIntent().getBooleanExtra("registerStatus", true));
        assertTrue(unregistered.isFinishing());

        // After REG_OK is committed, a fresh activity must report true; the default of false again
        // catches a missing extra.
        RuntimeEnvironment.getApplication().getSharedPreferences("smartauth", Context.MODE_PRIVATE).edit()
                .putInt("reg_state", AuthJOB.REG_OK.getJobId()).commit();
        Activity registered = Robolectric.buildActivity(SACheckRegisterInterfaceActivity.class).setup().get();
        assertTrue(shadowOf(registered).getResultIntent().getBooleanExtra("registerStatus", false));
    }
}
