/*
 * Tests the linked-apps screen against the process-wide licence and binding singletons. Entries
 * are seeded before the activity is built and removed in finally so that other tests see the
 * singletons as they were.
 */
package com.telsarix.v3mobileplus.interoperation.avinfowebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.igaworks.dfinery.internal.appstatus.SessionInfo;
import com.igaworks.dfinery.internal.binding.BindingCache;
import com.igaworks.dfinery.internal.binding.BindingRequest;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.binding.LicenseEntry;
import com.igaworks.dfinery.internal.binding.LicenseManager;
import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AVInfoActivityTest {
    /** With no linked apps the header shows a count of 0. */
    @Test
    public void opensWithLinkedCountInHeader() {
        AVInfoActivity activity = Robolectric.buildActivity(AVInfoActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.tvCount);
        // This checks only that the digit appears in the header text, not the whole string.
        assertTrue(count.getText().toString().contains("0"));
    }

    /** A linked app that has been uninstalled is left out; the linked web entry after it is still listed. */
    @Test
    public void uninstalledLinkedAppKeepsTheWebEntryListed() {
        SessionInfo record = new SessionInfo();
        record.serverAddress = "https://bank.example.com";
        BindingRequest request = new BindingRequest("web-key", "Bank web", 1);
        request.setRecord(record);
        // The licensed package is not installed in the sandbox, so the screen leaves it out.
        LicenseManager.getInstance().getLicenses().put("com.gone.bank", new LicenseEntry("com.gone.bank", "1234-5678"));
        // The web entry uses the same key as its request, which carries a server address through
        // its record.
        BindingCache.getInstance().getEntries().put("web-key", new CacheEntry("web-key", request));
        try {
            AVInfoActivity activity = Robolectric.buildActivity(AVInfoActivity.class).setup().get();
            // One item: the web entry stays listed after the app entry was dropped.
            assertEquals(1, activity.adapter.getItemCount());
        } finally {
            LicenseManager.getInstance().getLicenses().remove("com.gone.bank");
            BindingCache.getInstance().getEntries().remove("web-key");
        }
    }
}
