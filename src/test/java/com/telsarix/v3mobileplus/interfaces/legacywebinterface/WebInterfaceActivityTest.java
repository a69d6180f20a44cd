package com.telsarix.v3mobileplus.interfaces.legacywebinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.crypto.CryptoCipher;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/** A web page's link (AUTHKEY, TIMEVALUE, CHECK) opens the screen: a START binds that web customer, then it closes. */
@RunWith(RobolectricTestRunner.class)
public class WebInterfaceActivityTest {

    @Test
    public void startLinkBindsTheWebCustomer() {
        String time = "2026-12-14-09:00";
        byte[] sealed = new CryptoCipher(Cipher.ENCRYPT_MODE, time + "This is keypasswd!")
                .process("web:customer-9".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(sealed, new BigInteger(sealed).toByteArray());
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WebInterfaceActivity.class)
                .setData(Uri.parse("v3mobileplusweb:AUTHKEY=" + new BigInteger(sealed) + ",TIMEVALUE=" + time + ",CHECK=START"));

        WebInterfaceActivity activity = Robolectric.buildActivity(WebInterfaceActivity.class, link).create().get();

        assertTrue(activity.isFinishing());
        assertNotNull(BindingManager.getInstance().getCacheEntry("customer-9"));
        InterOperationManager.getInstance().handleRequest(activity, 2, 2, 2, "customer-9", null, null);
        assertNull(BindingManager.getInstance().getCacheEntry("customer-9"));
    }

    @After
    public void forgetBindings() {
        BindingManager.getInstance().clearAll(); // the binding store outlives one test
    }
}
