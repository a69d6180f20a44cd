package com.telsarix.v3mobileplus.breachscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.igaworks.dfinery.internal.appstatus.SessionInfo;
import com.igaworks.dfinery.internal.binding.BindingCache;
import com.igaworks.dfinery.internal.binding.BindingRequest;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.telsarix.msgclient.standin.MsgScanStandInServer;
import com.telsarix.msgclient.standin.PartnerResultStandInServer;
import com.telsarix.v3mobileplus.interfaces.webinterface.WebInterfaceRootCheckActivity;
import com.telsarix.v3mobileplus.notificationscan.MsgClientWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Privacy breach scan for a web client: the partner page's intent asks about an account; the scan
 * server (stand-in) answers its listed leaks since the base time, and the result goes to the
 * partner's result server without the leaked passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyBreachScanJobTest {

    /**
     * Registers a binding under "web-key", fires the scan intent and polls until the partner
     * server holds a body at /set_pbinfo. It returns that body, or null after 400 rounds of 25 ms
     * (about 10 s). The finally block resets the server URL and empties the cache, so one test's
     * binding never carries into the next.
     */
    private static String scan(boolean allowed, MsgScanStandInServer scan) throws Exception {
        try (PartnerResultStandInServer partner = new PartnerResultStandInServer()) {
            // Points the message client at the scan server for the length of the call.
            MsgClientWrapper.setServerUrl(MsgScanStandInServer.BASE_URL);
            BindingRequest request = new BindingRequest("web-key", "partner", 2);
            request.record = new SessionInfo();
            request.record.setServerAddress(partner.url());
            request.record.setLicenseKey("partner-licence");
            request.record.setToken("session-token");
            CacheEntry entry = new CacheEntry("web-key", request);
            // The alerted flag decides whether this client may use the service. False must give
            // the "-2" answer and no scan.
            entry.setAlerted(allowed);
            BindingCache.getInstance().entries.put("web-key", entry);

            // TK repeats the cache key used above.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("v3mobileplusprivacybreachscan://scan"))
                    .putExtra("data", "{\"TK\":\"web-key\",\"CV\":\"1\",\"PB\":\"kim.minji@mail.example\"}");
            Robolectric.buildActivity(WebInterfaceRootCheckActivity.class, intent).create();
            // The result arrives asynchronously, so each round drains the main looper and then
            // pauses until the body shows up.
            for (int i = 0; i < 400 && !partner.bodies.containsKey("/set_pbinfo"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return partner.bodies.get("/set_pbinfo");
        } finally {
            MsgClientWrapper.setServerUrl(null);
            BindingCache.getInstance().entries.clear();
        }
    }

    @Test
    public void webRequestSendsTheAccountsRecentLeaksToThePartner() throws Exception {
        try (MsgScanStandInServer scan = new MsgScanStandInServer()) {
            String sent = scan(true, scan);
            assertEquals("kim.minji@mail.example", scan.scannedAccounts.get(0));
            assertTrue(sent, sent.contains("forum.leaks.example"));
            assertFalse(sent, sent.contains("shop.breach.example")); // last seen before the base time
            // The result must not carry the leaked password text from the scan answer.
            assertFalse(sent, sent.contains("ki******22"));
        }
    }

    @Test
    public void clientWithoutThisServiceGetsMinusTwoAndNoScan() throws Exception {
        try (MsgScanStandInServer scan = new MsgScanStandInServer()) {
            String sent = scan(false, scan);
            assertTrue(sent, sent.contains("\"MK\":\"-2\""));
            assertTrue(scan.scannedAccounts.isEmpty());
        }
    }
}
