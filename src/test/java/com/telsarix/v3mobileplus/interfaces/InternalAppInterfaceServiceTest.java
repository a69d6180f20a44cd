/*
 * Tests the binder that InternalAppInterfaceService returns from onBind, calling it in-process
 * through asInterface as a partner app would. Two tests check licence refusals. One covers the
 * direct root-permission and threat-app checks. The other covers task requests stopped at the auth
 * key, followed by a root check driven straight through InterOperationManager, whose result
 * reaches a registered callback from another thread. The last test checks that broadcastStatus
 * keeps notifying the remaining callbacks when one of them throws. Partner is a callback with
 * empty methods that keeps only the root payload it hears.
 */
package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.DeadObjectException;
import android.os.Looper;

import com.igaworks.dfinery.internal.binding.BindingManager;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A partner app binds the AIDL service; a partner with no licence is refused the root check and the threat-app scan. */
@RunWith(RobolectricTestRunner.class)
public class InternalAppInterfaceServiceTest {

    @Test
    public void unlicensedPartnerIsRefused() throws Exception {
        InternalAppInterfaceService service = Robolectric.setupService(InternalAppInterfaceService.class);
        IBinder binder = service.onBind(new Intent("com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService"));
        V3MobilePlusCommand command = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(binder);

        // 108 is the refusal for a package with no root-check licence.
        assertEquals(108, command.checkRootCheckerPermission("com.partner.bank"));
        assertFalse(command.isThreatAppUsable("com.partner.bank"));
    }

    static class Partner extends V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub {
        /**
         * The callback writes this field and the polling test thread reads it, so volatile makes
         * the write visible across threads.
         */
        volatile String root;
        @Override public void notifyScanResult(String packageName, String result) { }
        @Override public void notifyPackage(String packageName) { }
        @Override public void notifyCode(int resultCode) { }
        @Override public void notifyError(int resultCode, String response) { }
        @Override public void notifyMalwareList(List payload) { }
        @Override public void notifyDetail(String packageName, int type, int state, String payload) {
            // Status details of other requests for this package (left running by earlier test classes) carry no root result.
            if ("com.partner.bank".equals(packageName) && payload != null && payload.contains("\"root\"")) root = payload;
        }
    }

    /**
     * The partner's scan and root-check tasks are refused at its auth key (checked by the native
     * auth library, which has no stand-in: 103). Behind that check, a bound partner whose profile
     * is not registered asks a root check: its licence allows none and its callback hears -1.
     */
    @Test
    public void partnerTasksAreAnsweredWithTheRefusal() throws Exception {
        InternalAppInterfaceService service = Robolectric.setupService(InternalAppInterfaceService.class);
        V3MobilePlusCommand command = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(service.onBind(new Intent()));
        Partner partner = new Partner();
        assertTrue(command.registerCallback(partner));
        // Both task types, 1 and 4, stop at the auth-key check with -1|103 before any licence
        // check.
        assertEquals("-1|103", command.doTaskWithVersion("1", 1, "com.partner.bank", "1234-5678", "2.5"));
        assertEquals("-1|103", command.doTaskWithVersion("1", 4, "com.partner.bank", "1234-5678", "2.5"));

        InterOperationManager manager = InterOperationManager.getInstance();
        manager.setOptionValue("com.partner.bank", 31);
        // The request goes straight to the manager without the binder's auth-key check, so the
        // licence check behind it is reached.
        manager.handleRequest(RuntimeEnvironment.getApplication(), 8, 0, 1, "1234-5678", "com.partner.bank", null);
        // Polls up to 300 rounds of 100 ms, about 30 seconds, idling the main looper so posted
        // callbacks are delivered.
        for (int i = 0; i < 300 && partner.root == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        try {
            // The payload is JSON whose "root" field is itself a JSON string, so it is parsed
            // twice to read ret. If no payload arrived, root is null and parsing fails the test.
            assertEquals(-1, new JSONObject(new JSONObject(partner.root).getString("root")).getInt("ret"));
        } finally {
            // BindingManager is a process-wide singleton, so clearing it in finally keeps this
            // request's bindings out of later tests.
            BindingManager.getInstance().clearAll();
        }
    }

    /** A partner app that died does not stop the status codes reaching the partner still running. */
    @Test
    public void deadPartnerDoesNotStopLaterStatusCodes() throws Exception {
        InternalAppInterfaceService service = Robolectric.setupService(InternalAppInterfaceService.class);
        V3MobilePlusCommand command = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(service.onBind(new Intent()));
        List<Integer> heard = new ArrayList<>();
        assertTrue(command.registerCallback(new Partner() {
            // A RuntimeException wrapping DeadObjectException models a partner that died, raised
            // on every notifyCode call.
            @Override public void notifyCode(int resultCode) { throw new RuntimeException(new DeadObjectException()); }
        }));
        assertTrue(command.registerCallback(new Partner() {
            @Override public void notifyCode(int resultCode) { heard.add(resultCode); }
        }));

        // It broadcasts twice, so the live partner must hear both even though the dead one failed
        // the first time.
        InternalAppInterfaceService.broadcastStatus();
        InternalAppInterfaceService.broadcastStatus();

        // Each broadcast delivers code 2, one call per broadcast.
        assertEquals(List.of(2, 2), heard);
    }
}
