/*
 * Tests the content provider that partner apps query and insert into under BASE, built with
 * setupContentProvider so it runs in-process. Query paths return cursors with fixed columns, or
 * null for an unknown path. Inserts on the root path either start a root check or, with the
 * permission flag, return the partner service's answer as the id of the returned URI. The last two
 * tests bind the app's own InternalAppInterfaceService through the shadow application so the
 * provider's client reaches a live service. They unbind in finally so the binding does not carry
 * over into later tests.
 */
package com.telsarix.v3mobileplus.interoperation.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.MobileSecurityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider answers its paths with the columns partner apps read; an unknown path gets no cursor. */
@RunWith(RobolectricTestRunner.class)
public class InterOperationContentProviderTest {
    private static final String BASE = "content://com.telsarix.v3mobileplus.provider/";

    @Test
    public void answersScanAndRootPaths() {
        InterOperationContentProvider provider = Robolectric.setupContentProvider(InterOperationContentProvider.class);

        // No root check has run, so the cursor has its columns but no rows.
        Cursor root = provider.query(Uri.parse(BASE + "root"), null, null, null, null);
        assertArrayEquals(new String[]{"packageName", "authToken", "result", "info", "realtime"}, root.getColumnNames());
        assertEquals(0, root.getCount());

        Cursor scan = provider.query(Uri.parse(BASE + "scan"), null, null, null, null);
        // Columns are read by index here: on the scan cursor, packageName is at position 4.
        assertEquals("packageName", scan.getColumnName(4));

        assertNull(provider.query(Uri.parse(BASE + "nothing"), null, null, null, null));
    }

    /** A caller with no device-info licence asks the device info: the answer is the refusal -2, with no info. */
    @Test
    public void deviceInfoIsRefusedToAnUnlicensedCaller() throws Exception {
        InterOperationContentProvider provider = Robolectric.setupContentProvider(InterOperationContentProvider.class);

        Cursor info = provider.query(Uri.parse(BASE + "deviceinfo"), null, null, null, null);
        // The answer is one row whose first column holds a JSON string.
        info.moveToFirst();
        JSONObject answer = new JSONObject(info.getString(0));
        assertEquals("-2", answer.getString("ret"));
        // "ret" is read as a string, and the refusal has no deviceInfo key at all.
        assertEquals(false, answer.has("deviceInfo"));
    }

    /**
     * A partner's root-check start (command 4) goes through the bundled client, which binds the
     * app's partner service; the partner's permission check then gets that service's answer (108:
     * no root-check licence), not the client's outdated-version 112.
     */
    @Test
    public void partnerRequestReachesThePartnerService() {
        Application app = RuntimeEnvironment.getApplication();
        InternalAppInterfaceService svc = Robolectric.setupService(InternalAppInterfaceService.class);
        // This registers the live service's binder for that component, so a bindService call from
        // the provider's client connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InternalAppInterfaceService.class), svc.onBind(new Intent()));
        InterOperationContentProvider provider = Robolectric.setupContentProvider(InterOperationContentProvider.class);

        // The start comes first because it is what makes the client bind the service before the
        // permission check.
        startRootCheck(provider, "com.partner.bank");
        ContentValues check = new ContentValues();
        check.put("checkRootCheckerPermission", 1);
        check.put("pkgName", "com.partner.bank");
        try {
            // parseId reads the number at the end of the URI that insert returns.
            assertEquals(108, ContentUris.parseId(provider.insert(Uri.parse(BASE + "root"), check)));
        } finally {
            MobileSecurityManager.getInstance(app).unbindCurrentService();
        }
    }

    /** Two partners start a root check and both fail: each failure reaches its own partner, in order. */
    @Test
    public void failuresReachTheirOwnPartners() {
        Application app = RuntimeEnvironment.getApplication();
        InternalAppInterfaceService svc = Robolectric.setupService(InternalAppInterfaceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InternalAppInterfaceService.class), svc.onBind(new Intent()));
        InterOperationContentProvider provider = Robolectric.setupContentProvider(InterOperationContentProvider.class);
        try {
            startRootCheck(provider, "com.partner.bank");
            startRootCheck(provider, "com.partner.card");
            // Clears the broadcasts sent while starting, so only those sent for the failures are
            // counted.
            shadowOf(app).clearBroadcastIntents();

            // Two failures with the same code: the first goes to the partner that started first,
            // the second to the next one, in start order.
            provider.onFailure(105, "");
            provider.onFailure(105, "");

            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(2, sent.size());
            // getPackage is each broadcast's target package, with the bank first and the card
            // second.
            assertEquals("com.partner.bank", sent.get(0).getPackage());
            assertEquals("com.partner.card", sent.get(1).getPackage());
        } finally {
            MobileSecurityManager.getInstance(app).unbindCurrentService();
        }
    }

    /** A partner's root-check start (command 4), as the partner app inserts it. */
    private static void startRootCheck(InterOperationContentProvider provider, String pkg) {
        ContentValues start = new ContentValues();
        // These are the keys the provider reads from a partner's insert, with command 4 as the
        // root-check start.
        start.put("command", 4);
        start.put("introType", 1);
        start.put("pkgName", pkg);
        start.put("license", "1234-5678");
        provider.insert(Uri.parse(BASE + "root"), start);
        // Idling runs the work the start posted before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
