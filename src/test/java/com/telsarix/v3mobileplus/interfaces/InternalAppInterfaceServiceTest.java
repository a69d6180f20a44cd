package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A partner app binds the AIDL service; a partner with no licence is refused the root check and the threat-app scan. */
@RunWith(RobolectricTestRunner.class)
public class InternalAppInterfaceServiceTest {

    @Test
    public void unlicensedPartnerIsRefused() throws Exception {
        InternalAppInterfaceService service = Robolectric.setupService(InternalAppInterfaceService.class);
        IBinder binder = service.onBind(new Intent("com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService"));
        V3MobilePlusCommand command = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(binder);

        assertEquals(108, command.checkRootCheckerPermission("com.partner.bank"));
        assertFalse(command.isThreatAppUsable("com.partner.bank"));
    }
}
