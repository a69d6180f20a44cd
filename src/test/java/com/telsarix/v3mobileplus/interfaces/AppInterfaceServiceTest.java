package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.igaworks.dfinery.internal.binding.BindingManager;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Results the managers send through AppInterfaceService reach the callbacks partners registered
 * through InternalAppInterfaceService's binder; one registered with a key gets only its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInterfaceServiceTest {

    /**
     * Each callback is logged as a tagged string so one list shows which calls arrived and in what
     * order; notifyMalwareList logs nothing. The list is a CopyOnWriteArrayList because callbacks
     * may arrive on another thread while the test reads it.
     */
    static class Partner extends V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub {
        final List<String> got = new CopyOnWriteArrayList<>();
        @Override public void notifyScanResult(String packageName, String result) { got.add(packageName + ":" + result); }
        @Override public void notifyPackage(String packageName) { got.add("pkg:" + packageName); }
        @Override public void notifyCode(int resultCode) { got.add("code:" + resultCode); }
        @Override public void notifyError(int resultCode, String response) { got.add("err:" + resultCode); }
        @Override public void notifyMalwareList(List payload) { }
        @Override public void notifyDetail(String packageName, int type, int state, String payload) { got.add("detail:" + packageName + ":" + type); }
    }

    @After
    public void tearDown() {
        // AppInterfaceService keeps its registrations in static state; releasing them stops one
        // test's partners hearing the next test's results.
        AppInterfaceService.release();
    }

    /**
     * A partner bound through the binder asks a root check its licence does not allow: besides
     * the internal broadcast (always 0), it hears the refusal -1 that AppInterfaceService sends.
     */
    @Test
    public void boundPartnerHearsTheRootCheckValue() throws Exception {
        InternalAppInterfaceService service = Robolectric.setupService(InternalAppInterfaceService.class);
        Partner partner = new Partner();
        V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(service.onBind(new Intent())).registerCallback(partner);

        InterOperationManager.getInstance().setOptionValue("com.partner.bank", 31);
        InterOperationManager.getInstance().handleRequest(RuntimeEnvironment.getApplication(), 8, 0, 1, "1234-5678", "com.partner.bank", null);
        // Polls at most 100 times, 100 ms apart (about 10 s). Each pass idles the main looper so
        // callbacks posted to it are delivered.
        for (int i = 0; i < 100 && !partner.got.contains("detail:com.partner.bank:-1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Cleared before the assertion, so the binding store is reset whether or not the assertion
        // fails.
        BindingManager.getInstance().clearAll();
        assertTrue(partner.got.toString(), partner.got.contains("detail:com.partner.bank:-1"));
    }

    @Test
    public void resultsReachOnlyTheAddressedPartner() {
        Robolectric.setupService(InternalAppInterfaceService.class);
        Partner bank = new Partner();
        Partner other = new Partner();
        AppInterfaceService.register(bank, "com.bank.app");
        AppInterfaceService.register(other, "com.other.app");

        // sendResult and broadcastResult reach only the partner registered under the key they
        // name; sendResponse, which takes no key, reaches both.
        AppInterfaceService.sendResult("com.bank.app", "{\"root\":0}");
        AppInterfaceService.broadcastResult(1, "{}", "com.other.app");
        AppInterfaceService.sendResponse("{\"agree\":1}");

        assertEquals(List.of("com.bank.app:{\"root\":0}", "com.bank.app:{\"agree\":1}"), bank.got);
        // other gets the broadcast as notifyError with its code 1, and bank never sees it.
        assertEquals(List.of("err:1", "com.other.app:{\"agree\":1}"), other.got);
    }
}
