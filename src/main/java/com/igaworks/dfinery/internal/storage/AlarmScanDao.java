/*
 * Declares operations on alarm records: reads over a time range or after a given time, deletion of
 * older entries, and single inserts.
 */
package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.entity.AlarmScanData;

import java.util.List;

public interface AlarmScanDao {

    List<AlarmScanData> getAlarmsBetween(long startTime, long endTime);

    void deleteBefore(long timeTo);

    void insert(AlarmScanData alarmScanData);

    List<AlarmScanData> getAlarmsAfter(long time);
}
