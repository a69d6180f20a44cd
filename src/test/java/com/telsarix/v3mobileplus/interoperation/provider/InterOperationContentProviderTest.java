package com.telsarix.v3mobileplus.interoperation.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The provider answers its paths with the columns partner apps read; an unknown path gets no cursor. */
@RunWith(RobolectricTestRunner.class)
public class InterOperationContentProviderTest {
    private static final String BASE = "content://com.telsarix.v3mobileplus.provider/";

    @Test
    public void answersScanAndRootPaths() {
        InterOperationContentProvider provider = Robolectric.setupContentProvider(InterOperationContentProvider.class);

        Cursor root = provider.query(Uri.parse(BASE + "root"), null, null, null, null);
        assertArrayEquals(new String[]{"packageName", "authToken", "result", "info", "realtime"}, root.getColumnNames());
        assertEquals(0, root.getCount());

        Cursor scan = provider.query(Uri.parse(BASE + "scan"), null, null, null, null);
        assertEquals("packageName", scan.getColumnName(4));

        assertNull(provider.query(Uri.parse(BASE + "nothing"), null, null, null, null));
    }

    /** A caller with no device-info licence asks the device info: the answer is the refusal -2, with no info. */
    @Test
    public void deviceInfoIsRefusedToAnUnlicensedCaller() throws Exception {
        InterOperationContentProvider provider = Robolectric.setupContentProvider(InterOperationContentProvider.class);

        Cursor info = provider.query(Uri.parse(BASE + "deviceinfo"), null, null, null, null);
        info.moveToFirst();
        JSONObject answer = new JSONObject(info.getString(0));
        assertEquals("-2", answer.getString("ret"));
        assertEquals(false, answer.has("deviceInfo"));
    }
}
