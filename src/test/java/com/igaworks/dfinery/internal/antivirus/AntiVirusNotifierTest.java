package com.igaworks.dfinery.internal.antivirus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class AntiVirusNotifierTest {

    /**
     * Epoch millis for a day and whole hour in the default time zone. clear() leaves minutes,
     * seconds and millis at 0.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * The window runs from the last request up to and including now, so a 9:00 exactly at now
     * counts (third case), and 0 counts as never asked.
     */
    @Test
    public void configIsDueOnlyOnceNineOClockHasPassedSinceTheLastRequest() {
        AntiVirusNotifier n = AntiVirusNotifier.getInstance();
        // asked at 10:00, now 23:00 the same day: no 9:00 in between
        assertFalse(n.isPastNineAmSince(at(10, 10), at(10, 23)));
        // asked at 10:00, now 8:00 next day: still before the next 9:00
        assertFalse(n.isPastNineAmSince(at(10, 10), at(11, 8)));
        // asked at 8:00, now 9:00 the same day
        assertTrue(n.isPastNineAmSince(at(10, 8), at(10, 9)));
        // never asked
        assertTrue(n.isPastNineAmSince(0L, at(10, 8)));
    }
}
