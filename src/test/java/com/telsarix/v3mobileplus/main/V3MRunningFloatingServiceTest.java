package com.telsarix.v3mobileplus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "running" notice: shown once when the service starts, which then ends itself after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class V3MRunningFloatingServiceTest {

    @Test
    public void showsNoticeThenStopsItself() {
        V3MRunningFloatingService service = Robolectric.buildService(V3MRunningFloatingService.class).create().get();
        // Creating the service shows exactly one toast, and it must not stop itself yet.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Advancing the main looper's clock by 3000 ms lets the delayed self-stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
