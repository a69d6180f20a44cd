/*
 * Exercises the Room-style SpoofingDatabase through its DAOs, on a database created before each
 * test and closed after it. The tests cover the filter on detected spoofing events, the
 * latest-event query, the inclusive and strict range bounds of the alarm queries, and the empty
 * remote-data case. A separate test round-trips the other package's SpoofingData entity through
 * Java serialization.
 */
package com.telsarix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.database.entity.SpoofingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpoofingDatabaseTest {
    private SpoofingDatabase db;

    @Before
    public void open() {
        // Each test gets a newly created database, so rows from one test do not appear in another.
        db = SpoofingDatabase.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void storesAndReadsSpoofingEvents() {
        SpoofingData event = new SpoofingData();
        event.setDetectTime(1000L);
        event.setDisplayCallerId("01012345678");
        event.setConnectedCallerId("+82101234567800");
        event.setDetectType(100);
        // Type 100 is the row expected to pass the detection filter.
        db.getSpoofingDao().insertSpoofingData(event);
        // A caller-id mismatch (type 1) counts as a detection only once threat apps are linked.
        SpoofingData unlinked = new SpoofingData();
        unlinked.setDetectTime(2000L);
        unlinked.setDetectType(1);
        db.getSpoofingDao().insertSpoofingData(unlinked);

        List<SpoofingData> rows = db.getSpoofingDao().findDetectedSpoofingData();
        // Of the two rows, only the type 100 row comes back as detected.
        assertEquals(1, rows.size());
        assertEquals("+82101234567800", rows.get(0).getConnectedCallerId());
        // The latest-event query ignores the detection filter: it returns the type 1 row, because
        // 2000 is later than 1000.
        assertEquals(2000L, db.getSpoofingDao().findLatestSpoofingData().getDetectTime());
    }

    @Test
    public void serializedSpoofingEventKeepsItsApps() throws Exception {
        // This SpoofingData comes from the spoofing package, a different class from the entity
        // used above.
        com.telsarix.spoofing.database.entity.SpoofingData event = new com.telsarix.spoofing.database.entity.SpoofingData();
        event.setAppId("12/40");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(event);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The app id survives writing to and reading from an object stream, so the field is not
        // transient.
        assertEquals("12/40", ((com.telsarix.spoofing.database.entity.SpoofingData) copy).getAppId());
    }

    @Test
    public void alarmRangeKeepsBoundsAndDeleteBeforeIsStrict() {
        // Inserts alarms at times 10, 20 and 30.
        for (long t : new long[]{10L, 20L, 30L}) {
            AlarmScanData a = new AlarmScanData();
            a.setDetectedTime(t);
            a.setTitle("t" + t);
            db.getAlarmScanDao().insert(a);
        }
        // Between 20 and 30 returns both of those rows, so both bounds are inclusive.
        assertEquals(2, db.getAlarmScanDao().getAlarmsBetween(20L, 30L).size());
        db.getAlarmScanDao().deleteBefore(20L);
        // deleteBefore(20) removed only the alarm at 10 and kept the one at 20, leaving two rows
        // after time 0.
        assertEquals(2, db.getAlarmScanDao().getAlarmsAfter(0L).size());
        // With no remote data inserted, the remote query returns null rather than an empty object.
        assertNull(db.getRemoteDao().getRemoteData());
    }
}
