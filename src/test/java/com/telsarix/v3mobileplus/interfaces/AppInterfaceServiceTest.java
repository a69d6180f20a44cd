package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A partner's registered callback gets the results meant for its key, and only those. */
@RunWith(RobolectricTestRunner.class)
public class AppInterfaceServiceTest {

    static class Partner extends V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub {
        final List<String> got = new ArrayList<>();
        @Override public void notifyScanResult(String packageName, String result) { got.add(packageName + ":" + result); }
        @Override public void notifyPackage(String packageName) { got.add("pkg:" + packageName); }
        @Override public void notifyCode(int resultCode) { got.add("code:" + resultCode); }
        @Override public void notifyError(int resultCode, String response) { got.add("err:" + resultCode); }
        @Override public void notifyMalwareList(List payload) { }
        @Override public void notifyDetail(String packageName, int type, int state, String payload) { got.add("detail:" + packageName); }
    }

    @After
    public void tearDown() {
        AppInterfaceService.release();
    }

    @Test
    public void resultsReachOnlyTheAddressedPartner() {
        Partner bank = new Partner();
        Partner other = new Partner();
        AppInterfaceService.register(bank, "com.bank.app");
        AppInterfaceService.register(other, "com.other.app");

        AppInterfaceService.sendResult("com.bank.app", "{\"root\":0}");
        AppInterfaceService.broadcastResult(1, "{}", "com.other.app");
        AppInterfaceService.sendResponse("{\"agree\":1}");

        assertEquals(List.of("com.bank.app:{\"root\":0}", "com.bank.app:{\"agree\":1}"), bank.got);
        assertEquals(List.of("err:1", "com.other.app:{\"agree\":1}"), other.got);
    }
}
