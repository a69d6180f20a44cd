package com.igaworks.dfinery.internal.banner2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Ad requests that failed to send wait per type until the next sync resends and removes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionHandlerTest {
    @Test
    public void failedClicksWaitPerTypeUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        ActionHandler handler = ActionHandler.getInstance();
        // Two saves of one type keep both, in save order. A type with nothing saved gives null,
        // not an empty array.
        handler.saveFailedClick(context, ActionHandler.TYPE_BANNER, "{\"a\":1}");
        handler.saveFailedClick(context, ActionHandler.TYPE_BANNER, "{\"a\":2}");
        assertNull(handler.getFailedClicks(context, ActionHandler.TYPE_ADLAYER));
        assertArrayEquals(new String[]{"{\"a\":1}", "{\"a\":2}"}, handler.getFailedClicks(context, ActionHandler.TYPE_BANNER));
        // Removal matches the exact string. Once the last one is gone, get returns null again.
        handler.removeFailedClick(context, ActionHandler.TYPE_BANNER, "{\"a\":1}");
        handler.removeFailedClick(context, ActionHandler.TYPE_BANNER, "{\"a\":2}");
        assertNull(handler.getFailedClicks(context, ActionHandler.TYPE_BANNER));
    }
}
