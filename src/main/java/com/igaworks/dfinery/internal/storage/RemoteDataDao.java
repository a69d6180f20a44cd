/*
 * Declares operations on remote data records: insert, clear, read a single record, read by time
 * range, and delete entries older than a given time.
 */
package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.entity.RemoteData;

import java.util.List;

public interface RemoteDataDao {

    void insert(RemoteData remoteData);

    void deleteBefore(long timeTo);

    void clear();

    RemoteData getRemoteData();

    List<RemoteData> getBetween(long startTime, long endTime);
}
