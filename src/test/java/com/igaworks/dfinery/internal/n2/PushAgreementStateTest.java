package com.igaworks.dfinery.internal.n2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.telsarix.standin.PushAgreeStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push server that rejects the agreement marks it for a resend; a later accepted send clears that. */
@RunWith(RobolectricTestRunner.class)
public class PushAgreementStateTest {

    @Test
    public void rejectedSendIsRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgreementStorage.setAgreed(app, true);
        try (PushAgreeStandInServer server = PushAgreeStandInServer.forDevice(app, "retry-device")) {
            // 400 makes the server reject the first send.
            server.status = 400;
            PushAgreementState.sendPushAgreement(app);
            // A rejected send leaves -1 under KEY_SENT_EULA_AGREE_DATE, which is what
            // needsAgreementSync then reports.
            waitFor(() -> new PreferenceStore().getLong(app, "KEY_SENT_EULA_AGREE_DATE", 0L) == -1L);
            assertTrue(PushAgreementState.needsAgreementSync(app));
            assertFalse(PushAgreementState.isPushAgreeSentToServer(app));

            server.status = 200;
            // Sees the mark and resends. Two bodies means the rejected send plus this one.
            PushAgreementState.checkEulaAgreeDate(app);
            waitFor(() -> PushAgreementState.isPushAgreeSentToServer(app));
            assertEquals(2, server.bodies.size());
            assertFalse(PushAgreementState.needsAgreementSync(app));
        }
    }

    /**
     * Polls up to 100 times at 50 ms (about 5 s), idling the main looper each round, then asserts
     * once more so a timeout fails.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
