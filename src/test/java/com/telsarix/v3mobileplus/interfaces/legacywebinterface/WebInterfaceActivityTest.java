package com.telsarix.v3mobileplus.interfaces.legacywebinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * A web page's link (AUTHKEY, TIMEVALUE, CHECK) opens the screen: a START binds that web customer,
 * then it closes; the scan that START queues for it runs without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class WebInterfaceActivityTest {

    /**
     * A link carries its fields comma-separated after the scheme. Here the passphrase is the time
     * value plus a fixed suffix, where the web server's is the time value alone.
     */
    private static Intent startLink(String customer) {
        String time = "2026-12-14-09:00";
        byte[] sealed = new CryptoCipher(Cipher.ENCRYPT_MODE, time + "This is keypasswd!")
                .process(("web:" + customer).getBytes(StandardCharsets.UTF_8));
        // Same check as for the web server: the decimal AUTHKEY must decode back to exactly these
        // bytes.
        assertArrayEquals(sealed, new BigInteger(sealed).toByteArray());
        return new Intent(RuntimeEnvironment.getApplication(), WebInterfaceActivity.class)
                .setData(Uri.parse("v3mobileplusweb:AUTHKEY=" + new BigInteger(sealed) + ",TIMEVALUE=" + time + ",CHECK=START"));
    }

    @Test
    public void startLinkBindsTheWebCustomer() {
        WebInterfaceActivity activity = Robolectric.buildActivity(WebInterfaceActivity.class, startLink("customer-9")).create().get();

        // The screen finishes itself inside create.
        assertTrue(activity.isFinishing());
        assertNotNull(BindingManager.getInstance().getCacheEntry("customer-9"));
        // Request 2, 2, 2 for the customer is its FINISH, which removes the binding.
        InterOperationManager.getInstance().handleRequest(activity, 2, 2, 2, "customer-9", null, null);
        assertNull(BindingManager.getInstance().getCacheEntry("customer-9"));
    }

    /** customer-8's scan runs while it is bound, customer-7's START is finished before its scan was queued. */
    @Test
    public void queuedScansOfStartedWebCustomersDoNotCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would otherwise go unnoticed. They are collected here
        // and the list must stay empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            WebInterfaceActivity activity = Robolectric.buildActivity(WebInterfaceActivity.class, startLink("customer-8")).create().get();
            Robolectric.buildActivity(WebInterfaceActivity.class, startLink("customer-7")).create();
            // customer-7 is finished before the engine start can queue its scan.
            InterOperationManager.getInstance().handleRequest(activity, 2, 2, 2, "customer-7", null, null);
            // 30 passes of 100 ms (about 3 s).
            for (int i = 0; i < 30; i++) { // the engine starts queue the customers' scans
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // customer-8 is finished only after its scan has had time to run.
            InterOperationManager.getInstance().handleRequest(activity, 2, 2, 2, "customer-8", null, null);
            assertEquals(List.of(), crashes);
        } finally {
            // Restored so later tests do not report their crashes into this list.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @After
    public void forgetBindings() {
        BindingManager.getInstance().clearAll(); // the binding store outlives one test
    }
}
